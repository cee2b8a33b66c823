/*
 * Creates single or group conversations on the server and stores the returned conversation
 * locally. The public entry points check the participants, and create builds a
 * CREATE_CONVERSATION_V2 request that sendRequest hands to the base handler. The reply arrives in
 * handleResponse, which checks it through isSuccess. On success a background Task writes the
 * members and the converted conversation to the database. Its callback then adds the conversation
 * to ConversationListModel, notifies the listener, runs doneCall and reports a metric. A failure
 * at any stage reaches the listener through callbackError.
 */
package com.bytedance.im.core.internal.link.handler;

import android.text.TextUtils;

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
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.CreateConversationBean;
import com.bytedance.im.core.proto.ConversationOperationStatus;
import com.bytedance.im.core.proto.CreateConversationV2RequestBody;
import com.bytedance.im.core.proto.CreateConversationV2ResponseBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CreateConversationHandler extends IMBaseHandler<Conversation> {
    CreateConversationHandler() {
        super(IMCMD.CREATE_CONVERSATION_V2.getValue());
    }

    CreateConversationHandler(IRequestListener<Conversation> listener) {
        super(IMCMD.CREATE_CONVERSATION_V2.getValue(), listener);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        // item.isSuccess covers the transport result and isSuccess adds the body checks, so inside
        // this branch the body and its conversation are non-null.
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            final CreateConversationV2ResponseBody body = item.getResponse().body.create_conversation_v2_body;
            Task.execute(new ITaskRunnable<Conversation>() {
                @Override
                public Conversation onRun() {
                    // Reading the stored row first lets the same response either update an
                    // existing conversation or insert a new one, rather than adding a duplicate.
                    Conversation oldConversation = IMConversationDao.inst().getConversation(body.conversation.conversation_id);
                    boolean exist = oldConversation != null;
                    // Members are written before the conversation row, and a null
                    // conversation_type is stored as -1.
                    IMConversationMemberDao.inst().insertOrUpdateMember(
                            body.conversation.conversation_id,
                            (body.conversation.conversation_type == null) ? -1 : body.conversation.conversation_type,
                            ConvertUtils.convert(body.conversation.conversation_id, body.conversation.first_page_participants.participants)
                    );
                    // oldConversation is null for a conversation not yet stored; otherwise the
                    // server fields are merged into it.
                    Conversation conversation = ConvertUtils.convert(item.getResponse().inbox_type, oldConversation, body.conversation, System.currentTimeMillis());
                    conversation.setUpdatedTime(System.currentTimeMillis());
                    // When the DAO returns false, onRun returns null, and the callback turns that
                    // into DB_INSERT_FAIL.
                    boolean result = exist ? IMConversationDao.inst().updateConversation(conversation) : IMConversationDao.inst().insertConversation(conversation);
                    return result ? conversation : null;
                }
            }, new ITaskCallback<Conversation>() {
                @Override
                public void onCallback(Conversation data) {
                    // Only a conversation that was written to the database reaches the list model
                    // and the listener.
                    if (data != null) {
                        ConversationListModel.inst().onCreateConversation(data);
                        callbackResult(data, item);
                    } else {
                        callbackError(RequestItem.buildError(IMEnum.StatusCode.DB_INSERT_FAIL));
                    }
                    // doneCall runs after the listener in both branches, and the metric is
                    // reported as true in both, reflecting the server status rather than the local
                    // write.
                    doneCall.run();
                    IMMonitor.wrapMonitor(item, true)
                            .putParam("conversation_id", body.conversation.conversation_id)
                            .putParam("conversation_type", body.conversation.conversation_type)
                            .putParam("total_count", body.conversation.participants_count)
                            .monitor();
                }
            });
        } else {
            // On failure nothing touches the database: the listener gets the item's own error and
            // doneCall runs at once.
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false)
                    .monitor();
        }
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Every level must be non-null, and status must equal OP_SUCCEED. The null check on status
        // comes before the comparison, which unboxes the Integer and would throw on null.
        return item.getResponse().body != null
                && item.getResponse().body.create_conversation_v2_body != null
                && item.getResponse().body.create_conversation_v2_body.status != null
                && item.getResponse().body.create_conversation_v2_body.status == ConversationOperationStatus.OP_SUCCEED.getValue()
                && item.getResponse().body.create_conversation_v2_body.conversation != null;
    }

    /**
     * Returns -1 when the participants are rejected; otherwise it returns whatever sendRequest
     * returns.
     */
    private long create(int inboxType, int conversationType, List<Long> participants, String uniqueId, Map<String, String> map, RequestCallback callback) {
        // An id of -1 anywhere in the list rejects the request. Both the per-request callback and
        // the handler's listener receive IM_ILLEGAL_PARAMETERS.
        if (participants.contains(-1L)) {
            if (callback != null) {
                callback.onFailure(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            }
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return -1;
        }
        CreateConversationV2RequestBody.Builder builder = new CreateConversationV2RequestBody.Builder()
                .conversation_type(conversationType)
                .participants(participants);
        if (map != null) {
            builder.biz_ext(map);
        }
        CreateConversationV2RequestBody body;
        // Single chats carry no persistent or idempotent fields. For other types, a non-empty
        // uniqueId sets persistent to true and is sent as idempotent_id. A null or empty uniqueId
        // gives persistent false and a fresh random UUID for each call.
        if (conversationType == IMEnum.ConversationType.SINGLE_CHAT) {
            body = builder.build();
        } else {
            boolean persistent = !TextUtils.isEmpty(uniqueId);
            body = builder.persistent(persistent)
                    .idempotent_id(!persistent ? UUID.randomUUID().toString() : uniqueId)
                    .build();
        }
        RequestBody requestBody = new RequestBody.Builder()
                .create_conversation_v2_body(body)
                .build();
        return sendRequest(inboxType, requestBody, callback);
    }

    /**
     * Participants are the current user's uid from the bridge, then targetUid; a targetUid of -1
     * is rejected inside create.
     */
    public long createSingleConversation(int inboxType, long targetUid, RequestCallback callback) {
        List<Long> participants = new ArrayList<>();
        participants.add(IMClient.inst().getBridge().getUid());
        participants.add(targetUid);
        return create(inboxType, IMEnum.ConversationType.SINGLE_CHAT, participants, null, null, callback);
    }

    /**
     * Passes no uniqueId and no extension map, so each call gets a random idempotent id.
     */
    public long createGroupConversation(int inboxType, List<Long> participants, RequestCallback callback) {
        return createGroupConversation(inboxType, participants, null, null, callback);
    }

    public long createGroupConversation(int inboxType, List<Long> participants, String uniqueId, Map<String, String> map, RequestCallback callback) {
        // A null or empty list fails only on the per-request callback, with INVALID_REQUEST; the
        // listener is not called.
        if (participants == null || participants.isEmpty()){
            if (callback != null) {
                callback.onFailure(RequestItem.buildError(IMEnum.StatusCode.INVALID_REQUEST));
            }
            return -1;
        }
        // 指明会话为群聊
        if (!participants.contains(IMClient.inst().getBridge().getUid())) {
            // 如果本身不存在，则需要自行添加
            participants.add(0, IMClient.inst().getBridge().getUid());
        }
        // By this point the current user is in the list, inserted at index 0 if missing. The
        // caller's list is changed in place, so it must be mutable.
        return create(inboxType, IMEnum.ConversationType.GROUP_CHAT, participants, uniqueId, map, callback);
    }

    /**
     * Reports errors only through the listener, since no per-request callback is passed, and it
     * discards the id that create returns.
     */
    void createConversation(CreateConversationBean bean) {
        // Rejects a null bean, a conversationType of zero or below, and null or empty ids.
        if (bean == null || bean.conversationType <= 0 || bean.ids == null || bean.ids.isEmpty()) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        boolean ok = false;
        // bean.inbox must appear in supportInboxType; with options {0, 1} and inbox 2, the loop
        // ends with ok still false.
        for (int i : IMClient.inst().getOptions().supportInboxType) {
            if (i == bean.inbox) {
                ok = true;
                break;
            }
        }
        if (!ok) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        // Unlike createGroupConversation, the ids are sent as given, and the current user is not
        // added.
        create(bean.inbox, bean.conversationType, bean.ids, bean.uniqueId, bean.map, null);
    }
}
