/*
 * Changes one member's role or alias in a conversation through an UPDATE_CONVERSATION_PARTICIPANT
 * request. changeRole and changeAlias set the user id and one field, then share update. update
 * checks the conversation in the list model, adds the optional bizExt and the conversation's ids
 * and type, and sends with the conversation id as parameter. On success, a background Task writes
 * the requested values into the stored member, creating the member if absent. The Task's callback
 * then tells observers and the listener, runs doneCall and feeds the monitor. On failure, only the
 * error, doneCall and monitor run.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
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
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.UpdateConversationParticipantRequestBody;

import java.util.Collections;
import java.util.Map;

/**
 * 修改群成员: a member's role or alias; on success the stored member takes it.
 */
final class UpdateMemberHandler extends IMBaseHandler<Member> {

    /**
     * Without a listener, results reach only the per-call RequestCallback.
     */
    UpdateMemberHandler() {
        super(IMCMD.UPDATE_CONVERSATION_PARTICIPANT.getValue());
    }

    UpdateMemberHandler(IRequestListener<Member> listener) {
        super(IMCMD.UPDATE_CONVERSATION_PARTICIPANT.getValue(), listener);
    }

    /**
     * Returns -1 for an unknown conversation, else sendRequest's value.
     */
    long changeRole(String conversationId, long memberId, int role, Map<String, String> bizExt, RequestCallback callback) {
        return update(conversationId, callback, new UpdateConversationParticipantRequestBody.Builder()
                .user_id(memberId).role(role), bizExt);
    }

    long changeAlias(String conversationId, long memberId, String alias, Map<String, String> bizExt, RequestCallback callback) {
        return update(conversationId, callback, new UpdateConversationParticipantRequestBody.Builder()
                .user_id(memberId).alias(alias), bizExt);
    }

    private long update(String conversationId, RequestCallback callback,
                        UpdateConversationParticipantRequestBody.Builder builder, Map<String, String> bizExt) {
        // This reads the list model directly rather than through a find helper, so it reports the
        // missing conversation itself below.
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        if (conversation == null) {
            // Both the per-call callback, when given, and the listener get
            // IM_LOCAL_CONVERSATION_NOT_EXIST; no request is sent.
            RequestItem error = RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST);
            if (callback != null) {
                callback.onFailure(error);
            }
            callbackError(error);
            return -1;
        }
        // bizExt is optional; a null leaves biz_ext unset.
        if (bizExt != null) {
            builder.biz_ext(bizExt);
        }
        UpdateConversationParticipantRequestBody body = builder.conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .build();
        return sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().update_conversation_participant_body(body).build(), callback, conversationId);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        // Index 0 is the conversation id that update passed after the callback.
        final String conversationId = (String) item.getParams()[0];
        // On failure the order is: listener error, then doneCall, then a failed monitor entry.
        if (!item.isSuccess()) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).putParam("conversation_id", conversationId).monitor();
            return;
        }
        // The new values come from the request that was sent; the response body is never read.
        final UpdateConversationParticipantRequestBody body = item.getRequest().body.update_conversation_participant_body;
        Task.execute(new ITaskRunnable<Member>() {
            @Override
            public Member onRun() {
                // The DAO takes the user id as a String, so the long is converted here.
                Member member = IMConversationMemberDao.inst().queryMember(conversationId, String.valueOf(body.user_id));
                if (member == null) {
                    member = new Member();
                    member.setConversationId(conversationId);
                    member.setUid(body.user_id);
                    // A member not yet stored is appended after the others: if the largest stored
                    // order is 7, it gets 8.
                    member.setSortOrder(IMConversationMemberDao.inst().getLargestOrder(conversationId) + 1);
                }
                // Only fields present in the request change; changeRole leaves alias null, so a
                // stored alias is kept.
                if (body.role != null) {
                    member.setRole(body.role);
                }
                if (body.alias != null) {
                    member.setAlias(body.alias);
                }
                // The conversation type also comes from the request body built in update.
                IMConversationMemberDao.inst().insertOrUpdateMember(conversationId, body.conversation_type,
                        Collections.singletonList(member));
                return member;
            }
        }, new ITaskCallback<Member>() {
            @Override
            public void onCallback(Member member) {
                // Observers hear of the member before the listener, and doneCall runs only after
                // both.
                ObserverUtils.inst().onUpdateMembers(Collections.singletonList(member));
                callbackResult(member, item);
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("conversation_id", conversationId).monitor();
            }
        });
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Always true; handleResponse decides only by item.isSuccess().
        return true;
    }
}
