package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.ResponseBody;

/**
 * Base of the handlers that change a loaded conversation on the server (its core info, its
 * settings, their exts). The server answers with the conversation as it is now, which is stored
 * and told to the list; the listener gets it.
 */
abstract class ConversationEditHandler extends IMBaseHandler<Conversation> {

    ConversationEditHandler(int cmd) {
        super(cmd);
    }

    ConversationEditHandler(int cmd, IRequestListener<Conversation> listener) {
        super(cmd, listener);
    }

    /**
     * The loaded conversation; null, after failing with IM_LOCAL_CONVERSATION_NOT_EXIST, when there
     * is none.
     */
    Conversation find(String conversationId, RequestCallback callback) {
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        if (conversation == null) {
            RequestItem error = RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST);
            if (callback != null) {
                callback.onFailure(error);
            }
            callbackError(error);
        }
        return conversation;
    }

    /**
     * The conversation in the response body.
     */
    protected abstract ConversationInfoV2 info(ResponseBody body);

    /**
     * Whether the change moves the conversation up the list (its updated time becomes now).
     */
    protected boolean touch(RequestItem item) {
        return false;
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        final String conversationId = (String) item.getParams()[0];
        if (!(item.isSuccess() && isSuccess(item))) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).putParam("conversation_id", conversationId).monitor();
            return;
        }
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                StoreUtils.Saved saved = new StoreUtils.Saved(IMEnum.MsgSource.ONLINE);
                Conversation conversation = StoreUtils.saveConversation(item.getRequest().inbox_type,
                        info(item.getResponse().body), System.currentTimeMillis(), saved);
                if (touch(item)) {
                    conversation.setUpdatedTime(System.currentTimeMillis());
                    IMConversationDao.inst().updateConversation(conversation);
                }
                return saved;
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
                callbackResult(ConversationListModel.inst().getConversation(conversationId), item);
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("conversation_id", conversationId).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && info(item.getResponse().body) != null;
    }
}
