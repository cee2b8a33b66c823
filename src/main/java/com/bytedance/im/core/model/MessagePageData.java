/*
 * Holds one pulled page of messages together with a server index and a local cursor for the next
 * pull. All three are set once in the constructor and only read afterwards. The list is kept as
 * passed, not copied.
 */
package com.bytedance.im.core.model;

import java.util.List;

/**
 * One page of pulled messages with the cursors for the next pull.
 */
public class MessagePageData {

    private final List<Message> messages;
    private final long serverIndex;
    private final long localCursor;

    public MessagePageData(List<Message> messages, long serverIndex, long localCursor) {
        this.messages = messages;
        this.serverIndex = serverIndex;
        this.localCursor = localCursor;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public long getServerIndex() {
        return serverIndex;
    }

    public long getLocalCursor() {
        return localCursor;
    }
}
