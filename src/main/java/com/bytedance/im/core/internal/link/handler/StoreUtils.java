package com.bytedance.im.core.internal.link.handler;

import android.text.TextUtils;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.db.IMMentionDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.link.WaitChecker;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.internal.utils.MessageUtils;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.MessageBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores what the server sends, conversations and messages (pushed, pulled or loaded as history),
 * in the background, and then on the main thread tells the conversation list and the observers.
 */
final class StoreUtils {

    private StoreUtils() {
    }

    /**
     * What one batch stored. source is an IMEnum.MsgSource: ONLINE for a push, INIT for a pull,
     * LOAD_MORE for history, which neither counts as unread nor moves the last message back.
     */
    static final class Saved {
        final int source;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Conversation> created = new LinkedHashMap<>();
        final Map<String, Conversation> updated = new LinkedHashMap<>();

        Saved(int source) {
            this.source = source;
        }

        private void put(Conversation conversation, boolean isNew) {
            String id = conversation.getConversationId();
            if (isNew || created.containsKey(id)) {
                created.put(id, conversation);
            } else {
                updated.put(id, conversation);
            }
        }

        /**
         * On the main thread; then asks for the conversations that came with a message only.
         */
        void notifyObservers() {
            for (Conversation conversation : created.values()) {
                ConversationListModel.inst().onCreateConversation(conversation);
            }
            if (!updated.isEmpty()) {
                ConversationListModel.inst().onUpdateConversation(updated.values().toArray(new Conversation[0]));
            }
            if (!messages.isEmpty()) {
                if (source == IMEnum.MsgSource.LOAD_MORE) {
                    ObserverUtils.inst().onLoadMore(messages);
                } else {
                    ObserverUtils.inst().onGetMessage(messages);
                }
            }
            WaitChecker.checkWait();
        }
    }

    /**
     * The conversations first, each one new here stamped by its newest message only; then the
     * messages, those the server disabled left out.
     */
    static Saved save(int inboxType, List<ConversationInfoV2> conversations, List<MessageBody> messages,
                      int source, Saved saved) {
        if (saved == null) {
            saved = new Saved(source);
        }
        if (conversations != null) {
            for (ConversationInfoV2 info : conversations) {
                saveConversation(inboxType, info, 0, saved);
            }
        }
        if (messages != null) {
            for (MessageBody body : messages) {
                if (MessageUtils.isMsgEnable(body)) {
                    saveMessage(inboxType, body, saved);
                }
            }
        }
        return saved;
    }

    /**
     * The server's view of the conversation over the stored one, with its first page of members;
     * a new one is stamped with updateTime.
     */
    static Conversation saveConversation(int inboxType, ConversationInfoV2 info, long updateTime, Saved saved) {
        Conversation local = IMConversationDao.inst().getConversation(info.conversation_id);
        if (info.first_page_participants != null) {
            IMConversationMemberDao.inst().insertOrUpdateMember(info.conversation_id,
                    info.conversation_type == null ? -1 : info.conversation_type,
                    ConvertUtils.convert(info.conversation_id, info.first_page_participants.participants));
        }
        Conversation conversation = ConvertUtils.convert(inboxType, local, info, updateTime);
        IMConversationDao.inst().updateConversation(conversation);
        WaitChecker.removeWaitConversation(inboxType, info.conversation_id);
        saved.put(conversation, local == null);
        return conversation;
    }

    /**
     * A message from the server over the stored one of the same client id. A message of an
     * unknown conversation makes that conversation, and its info is asked for (WaitChecker).
     */
    private static void saveMessage(int inboxType, MessageBody body, Saved saved) {
        String clientMsgId = body.ext.get(IMInfoKeys.SDK_MSG_UUID);
        Message local = TextUtils.isEmpty(clientMsgId) ? null : IMMsgDao.inst().getMessage(clientMsgId);
        Message message = ConvertUtils.convert(clientMsgId, local, body, false,
                saved.source != IMEnum.MsgSource.ONLINE);
        Conversation conversation = IMConversationDao.inst().getConversation(body.conversation_id);
        boolean isNew = conversation == null;
        if (isNew) {
            conversation = new Conversation();
            conversation.setConversationId(message.getConversationId());
            conversation.setConversationShortId(message.getConversationShortId());
            conversation.setConversationType(message.getConversationType());
            conversation.setInboxType(inboxType);
            conversation.setIsMember(true);
            conversation.setUpdatedTime(message.getCreatedAt());
            WaitChecker.addWaitConversation(inboxType, body);
        }
        if (message.isSelf() || message.getIndex() <= conversation.getReadIndex()) {
            message.setReadStatus(IMEnum.ReadStatus.READ);
        }
        if (!IMMsgDao.inst().insertMessage(message)) {
            return;
        }
        if (saved.source != IMEnum.MsgSource.LOAD_MORE) {
            if (local == null && message.getReadStatus() == IMEnum.ReadStatus.UNREAD) {
                conversation.setUnreadCount(conversation.getUnreadCount() + 1);
            }
            if (message.getIndex() >= conversation.getLastMessageIndex()) {
                conversation.setLastMessageIndex(message.getIndex());
                conversation.setLastMessage(message);
                conversation.setUpdatedTime(Math.max(conversation.getUpdatedTime(), message.getCreatedAt()));
            }
            if (message.isMention()) {
                conversation.setUnreadSelfMentionedMessages(IMMentionDao.inst().getUnreadSelfMentionedMsg(
                        conversation.getConversationId(), conversation.getReadIndex()));
            }
        }
        IMConversationDao.inst().updateConversation(conversation);
        // A message stored before (pushed, or sent from here) updates the stored one and is not
        // announced again as new; history answers every message loaded.
        if (local == null || saved.source == IMEnum.MsgSource.LOAD_MORE) {
            saved.messages.add(message);
        }
        saved.put(conversation, isNew);
    }
}
