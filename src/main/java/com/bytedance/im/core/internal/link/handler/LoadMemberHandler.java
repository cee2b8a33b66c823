/*
 * Fetches a loaded conversation's member list from the server and makes the stored list match it.
 * load builds the request from the conversation held in ConversationListModel and passes the
 * conversation id as the request's only param, which handleResponse reads back. On success the
 * store work runs as a task: stale members are deleted, the rest inserted or updated, and the
 * conversation's member count set. The task's callback then refreshes the model, tells observers
 * and then the listener, and only after that runs doneCall and the metric.
 */
package com.bytedance.im.core.internal.link.handler;

import android.util.Pair;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.proto.ConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载群成员: the server's member list of a loaded conversation replaces the stored one.
 */
final class LoadMemberHandler extends IMBaseHandler<List<Member>> {

    LoadMemberHandler() {
        super(IMCMD.GET_CONVERSATION_PARTICIPANTS.getValue());
    }

    LoadMemberHandler(IRequestListener<List<Member>> listener) {
        super(IMCMD.GET_CONVERSATION_PARTICIPANTS.getValue(), listener);
    }

    /**
     * @return -1 if the request was not sent: the conversation is not loaded
     */
    long load(String conversationId, RequestCallback callback) {
        // Only a conversation already in the in-memory list can be loaded, since its short id,
        // type and inbox type go into the request.
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        if (conversation == null) {
            // Both the per-request callback and the handler's listener get the same not-exist
            // error.
            if (callback != null) {
                callback.onFailure(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST));
            }
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST));
            return -1;
        }
        ConversationRequestBody body = new ConversationRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .build();
        // The conversation id passed here becomes params[0], which handleResponse casts back to
        // String, so its position must stay.
        return sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().get_conversation_participants_body(body).build(), callback, conversationId);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        final String conversationId = (String) item.getParams()[0];
        // A transport success whose response has no participants body counts as a failure, the
        // same as a failed request.
        if (!(item.isSuccess() && isSuccess(item))) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).putParam("conversation_id", conversationId).monitor();
            return;
        }
        Task.execute(new ITaskRunnable<Pair<Conversation, List<Member>>>() {
            @Override
            public Pair<Conversation, List<Member>> onRun() {
                List<Member> members = ConvertUtils.convert(conversationId,
                        item.getResponse().body.get_conversation_participants_body.participants);
                // Stale uids are the stored ones minus those the server returned. For example,
                // stored 1, 2 and 3 with returned 2, 3 and 4 leaves 1 to delete, while 4 is added
                // by the insert below.
                List<Long> gone = new ArrayList<>();
                for (Member member : IMConversationMemberDao.inst().getMemberList(conversationId)) {
                    gone.add(member.getUid());
                }
                for (Member member : members) {
                    gone.remove(member.getUid());
                }
                IMConversationMemberDao.inst().deleteMember(conversationId, gone);
                Conversation conversation = IMConversationDao.inst().getConversation(conversationId);
                // If the conversation row is missing, members are stored with type -1, no count is
                // updated, and the pair carries a null conversation.
                IMConversationMemberDao.inst().insertOrUpdateMember(conversationId,
                        conversation == null ? -1 : conversation.getConversationType(), members);
                if (conversation != null) {
                    // The count is the size of the server's list, not of what was in the store
                    // before.
                    conversation.setMemberCount(members.size());
                    IMConversationDao.inst().updateConversation(conversation);
                }
                return new Pair<>(conversation, members);
            }
        }, new ITaskCallback<Pair<Conversation, List<Member>>>() {
            @Override
            public void onCallback(Pair<Conversation, List<Member>> r) {
                ConversationListModel.inst().onUpdateConversation(r.first);
                ObserverUtils.inst().onLoadMember(conversationId, r.second);
                callbackResult(r.second, item);
                doneCall.run();
                // Reported last, with the number of members the server returned.
                IMMonitor.wrapMonitor(item, true).putParam("conversation_id", conversationId)
                        .putParam("count", r.second.size()).monitor();
            }
        });
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_conversation_participants_body != null;
    }
}
