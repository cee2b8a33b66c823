/*
 * Asks the server to remove members from a loaded conversation and, on success, removes them from
 * the store. remove passes the conversation id and the uid list as params 0 and 1, which
 * handleResponse casts back. The store task reads the stored members for those uids before
 * deleting them and lowers the conversation's count. When the current user is among them, it also
 * marks the user as no longer a member. Its callback refreshes the model and tells observers and
 * the listener with the removed members.
 */
package com.bytedance.im.core.internal.link.handler;

import android.util.Pair;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.proto.ConversationRemoveParticipantsRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

import java.util.List;
import java.util.Map;

/**
 * 移除群成员: on success the members leave the store and the conversation's count.
 */
final class RemoveMemberHandler extends IMBaseHandler<List<Member>> {

    RemoveMemberHandler() {
        super(IMCMD.REMOVE_CONVERSATION_PARTICIPANTS.getValue());
    }

    RemoveMemberHandler(IRequestListener<List<Member>> listener) {
        super(IMCMD.REMOVE_CONVERSATION_PARTICIPANTS.getValue(), listener);
    }

    /**
     * @return -1 if the request was not sent: no members, or the conversation is not loaded
     */
    long remove(String conversationId, List<Long> members, Map<String, String> bizExt, RequestCallback callback) {
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        // When the conversation is missing the error is not-exist, even if the list is also empty;
        // otherwise a null or empty list gives illegal parameters.
        if (members == null || members.isEmpty() || conversation == null) {
            RequestItem error = RequestItem.buildError(conversation == null
                    ? IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST : IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS);
            if (callback != null) {
                callback.onFailure(error);
            }
            callbackError(error);
            return -1;
        }
        ConversationRemoveParticipantsRequestBody.Builder builder = new ConversationRemoveParticipantsRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .participants(members);
        // biz_ext is set only when given.
        if (bizExt != null) {
            builder.biz_ext(bizExt);
        }
        // The params order is conversation id, then uids, and handleResponse reads them in that
        // order.
        return sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().conversation_remove_participants_body(builder.build()).build(),
                callback, conversationId, members);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        final String conversationId = (String) item.getParams()[0];
        final List<Long> uids = (List<Long>) item.getParams()[1];
        // Only the request's own success is checked; isSuccess always returns true and is not
        // consulted here.
        if (!item.isSuccess()) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).putParam("conversation_id", conversationId).monitor();
            return;
        }
        Task.execute(new ITaskRunnable<Pair<Conversation, List<Member>>>() {
            @Override
            public Pair<Conversation, List<Member>> onRun() {
                // Read before the delete, so the result and observers get the members as they were
                // stored; a uid with no stored member gives no entry.
                List<Member> removed = IMConversationMemberDao.inst().getMemberList(conversationId, uids);
                IMConversationMemberDao.inst().deleteMember(conversationId, uids);
                Conversation conversation = IMConversationDao.inst().getConversation(conversationId);
                if (conversation != null) {
                    // The count falls by the number of uids asked for and is clamped at zero. For
                    // example, a count of 3 with 5 uids gives 0, not -2.
                    conversation.setMemberCount(Math.max(0, conversation.getMemberCount() - uids.size()));
                    // Removing the signed-in user's uid sets isMember to false on the stored
                    // conversation.
                    if (uids.contains(IMClient.inst().getBridge().getUid())) {
                        conversation.setIsMember(false);
                    }
                    IMConversationDao.inst().updateConversation(conversation);
                }
                return new Pair<>(conversation, removed);
            }
        }, new ITaskCallback<Pair<Conversation, List<Member>>>() {
            @Override
            public void onCallback(Pair<Conversation, List<Member>> r) {
                ConversationListModel.inst().onUpdateConversation(r.first);
                ObserverUtils.inst().onRemoveMembers(r.second);
                callbackResult(r.second, item);
                doneCall.run();
                // The metric's count is the number of members found in the store, not the number
                // of uids sent.
                IMMonitor.wrapMonitor(item, true).putParam("conversation_id", conversationId)
                        .putParam("count", r.second.size()).monitor();
            }
        });
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }
}
