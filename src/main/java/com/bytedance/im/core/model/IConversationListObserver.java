/*
 * Conversation observer with one extra callback that receives a map of queried conversations.
 */
package com.bytedance.im.core.model;

import java.util.Map;

public abstract class IConversationListObserver implements IConversationObserver {

    public abstract void onQueryConversation(Map<String, Conversation> conversationMap);
}
