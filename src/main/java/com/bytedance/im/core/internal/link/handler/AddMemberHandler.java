package com.bytedance.im.core.internal.link.handler;

import android.text.TextUtils;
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
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.proto.ConversationAddParticipantsRequestBody;
import com.bytedance.im.core.proto.ConversationAddParticipantsResponseBody;
import com.bytedance.im.core.proto.ConversationOperationStatus;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SecUidPair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add new group chat members
 */
final class AddMemberHandler extends IMBaseHandler<List<Member>> {

    /**
     * -1 means no short id was supplied. Only the overloads that take a short id set it, and it
     * stays on this handler for later responses. handleResponse creates a local conversation only
     * when the value is positive.
     */
    private long shortId = -1;

    AddMemberHandler() {
        super(IMCMD.ADD_CONVERSATION_PARTICIPANTS.getValue());
    }

    AddMemberHandler(IRequestListener<List<Member>> listener) {
        super(IMCMD.ADD_CONVERSATION_PARTICIPANTS.getValue(), listener);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        boolean success = item.isSuccess() && isSuccess(item);
        // Params arrive in the order passed to sendRequest in doRealRequest: [0] is the
        // conversation id and [1] is the requested ids.
        final String conversationId = (String) item.getParams()[0];
        final List<Long> needAddIds = (List<Long>) item.getParams()[1];
        // Taken before failed ids are removed, so the monitor can compare requested and added. For
        // example, 5 requested with 2 failed gives total_count 5 and count 3.
        final int totalCount = needAddIds.size();
        if (success) {
            final ConversationAddParticipantsResponseBody body =
                    item.getResponse().body.conversation_add_participants_body;
            Task.execute(new ITaskRunnable<Pair<Conversation, List<Member>>>() {
                @Override
                public Pair<Conversation, List<Member>> onRun() {
                    if (body.failed_participants != null) {
                        // Failed ids are dropped so that only accepted members are written,
                        // counted and returned.
                        needAddIds.removeAll(body.failed_participants);
                    }
                    // Get highest order value.
                    long largestOrder = IMConversationMemberDao.inst()
                            .getLargestOrder(conversationId);
                    Conversation conversation = ConversationListModel.inst()
                            .getConversation(conversationId);
                    // The group-chat row is created so the re-read below finds it. conversation
                    // itself stays null, so the member insert still receives -1 as the type.
                    if (shortId > 0 && conversation == null) {
                        localCreateConversation(conversationId);
                    }
                    // Write to local.
                    IMConversationMemberDao.inst().insertOrUpdateMember(conversationId,
                            conversation == null ? -1 : conversation.getConversationType(),
                            ConvertUtils.convert(conversationId, needAddIds,
                                    combineUidAndSecUid(body), largestOrder));
                    // Re-read from the DAO after the insert, so a row created just above is
                    // included.
                    Conversation update = IMConversationDao.inst().getConversation(conversationId);
                    if (update != null) {
                        if (item.getResponse() != null) {
                            update.setInboxType(item.getResponse().inbox_type);
                        }
                        // The count grows by the accepted ids only, not by totalCount.
                        update.setMemberCount(update.getMemberCount() + needAddIds.size());
                        IMConversationDao.inst().updateConversation(update);
                    }
                    // Return the added members.
                    return new Pair<>(update, IMConversationMemberDao.inst()
                            .getMemberList(conversationId, needAddIds));
                }
            }, new ITaskCallback<Pair<Conversation, List<Member>>>() {
                @Override
                public void onCallback(Pair<Conversation, List<Member>> r) {
                    // r.first is null when no local row exists. The member callback still fires.
                    if (r.first != null) {
                        ConversationListModel.inst().onUpdateConversation(r.first);
                    }
                    callbackResult(r.second, item);
                    ConversationListModel.inst().onAddMembers(r.second);
                    IMMonitor.wrapMonitor(item, true)
                            .putParam("conversation_id", conversationId)
                            .putParam("total_count", totalCount)
                            .putParam("count", r.second.size()).monitor();
                    // On success doneCall runs only after the callbacks. On failure it runs before
                    // the monitor.
                    doneCall.run();
                }
            });
        } else {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false)
                    .putParam("conversation_id", conversationId)
                    .putParam("total_count", totalCount).monitor();
        }
    }

    private void localCreateConversation(String conversationId) {
        Conversation conversation = new Conversation();
        conversation.setConversationId(conversationId);
        conversation.setConversationShortId(shortId);
        conversation.setConversationType(IMEnum.ConversationType.GROUP_CHAT);
        conversation.setIsMember(true);
        IMConversationDao.inst().updateConversation(conversation);
    }

    private Map<Long, String> combineUidAndSecUid(ConversationAddParticipantsResponseBody body) {
        // Returns null when there are no sec uid pairs. Pairs with a null uid are skipped.
        if (body == null) {
            return null;
        }
        List<SecUidPair> sec_success_participants = body.sec_success_participants;
        if (sec_success_participants != null && !sec_success_participants.isEmpty()) {
            Map<Long, String> result = new HashMap<>();
            for (SecUidPair pair : sec_success_participants) {
                if (pair == null || pair.uid == null) {
                    continue;
                }
                result.put(pair.uid, pair.sec_uid);
            }
            return result;
        }
        return null;
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // A missing status counts as failure. Only OP_SUCCEED passes.
        return item.getResponse().body != null
                && item.getResponse().body.conversation_add_participants_body != null
                && item.getResponse().body.conversation_add_participants_body.status != null
                && item.getResponse().body.conversation_add_participants_body.status
                == ConversationOperationStatus.OP_SUCCEED.getValue();
    }

    /**
     * Add members to a locally known conversation
     *
     * @param conversationId Conversation id
     * @param participants   User IDs that will add to the group
     * @param bizExt         Extra information added to the request
     * @param callback       CallBack of request
     * @return -1 if the request was not sent
     */
    public long add(String conversationId, List<Long> participants, Map<String, String> bizExt,
                    RequestCallback callback) {
        // This overload needs a locally known conversation and takes the short id, type and inbox
        // from it. shortId is not set, so no local conversation is created on response.
        if (participants == null || participants.isEmpty()) {
            return -1;
        }
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        if (conversation == null) {
            return -1;
        }
        return doRealRequest(conversationId, conversation.getConversationShortId(), participants,
                conversation.getConversationType(), conversation.getInboxType(), bizExt, callback);
    }

    /**
     * Add new group chat members
     *
     * @param conversationId      Conversation id
     * @param conversationShortId Conversation short id
     * @param participants        User IDs that will add to the group
     * @param bizExt              Extra information added to the request
     * @return -1 if the request was not sent
     */
    public long add(String conversationId, long conversationShortId, List<Long> participants,
                    Map<String, String> bizExt) {
        // Assumes a group chat in inbox 0.
        shortId = conversationShortId;
        return add(conversationId, conversationShortId, participants, IMEnum.ConversationType.GROUP_CHAT,
                0, bizExt);
    }

    /**
     * Add members to a conversation
     *
     * @param conversationId      Conversation id
     * @param conversationShortId Conversation short id
     * @param participants        User IDs that will add to the group
     * @param conversationType    Conversation type (see {@link IMEnum.ConversationType})
     * @param inboxType           Inbox type
     * @param bizExt              Extra information added to the request
     * @return -1 if the request was not sent
     */
    public long add(String conversationId, long conversationShortId, List<Long> participants,
                    int conversationType, int inboxType, Map<String, String> bizExt) {
        shortId = conversationShortId;
        return doRealRequest(conversationId, conversationShortId, participants, conversationType,
                inboxType, bizExt, null);
    }

    /**
     * Add members to a conversation
     *
     * @param conversationId      Conversation id
     * @param conversationShortId Conversation short id
     * @param participants        User IDs that will add to the group
     * @param conversationType    Conversation type (see {@link IMEnum.ConversationType})
     * @param inboxType           Inbox type
     * @param bizExt              Extra information added to the request
     * @param callback            CallBack of request
     * @return -1 if the request was not sent
     */
    private long doRealRequest(String conversationId, long conversationShortId,
                               List<Long> participants, int conversationType,
                               int inboxType, Map<String, String> bizExt,
                               RequestCallback callback) {

        if (participants == null || participants.isEmpty()
                || TextUtils.isEmpty(conversationId)) {
            return -1;
        }

        ConversationAddParticipantsRequestBody.Builder builder = new ConversationAddParticipantsRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversationShortId)
                .conversation_type(conversationType)
                .participants(participants);
        if (bizExt != null) {
            builder.biz_ext(bizExt);
        }
        ConversationAddParticipantsRequestBody addParticipantsRequestBody = builder.build();
        RequestBody body = new RequestBody.Builder().conversation_add_participants_body(
                addParticipantsRequestBody).build();
        // conversationId and participants become the request params that handleResponse reads at
        // indices 0 and 1.
        return sendRequest(inboxType, body, callback, conversationId, participants);
    }

}
