/*
 * Fetches the messages of one stranger conversation by its short id over HTTP and hands them to
 * the listener as Message objects, storing nothing. Entries that MessageUtils.isMsgEnable rejects
 * are dropped, and the rest keep the order of the reply.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.internal.utils.MessageUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.GetStrangerMessagesRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取陌生人消息 of one stranger conversation, oldest first, not stored.
 */
final class GetStrangerMsgListHandler extends IMBaseHandler<List<Message>> {

    GetStrangerMsgListHandler(IRequestListener<List<Message>> listener) {
        super(IMCMD.GET_STRANGER_MESSAGES.getValue(), listener);
    }

    void get(int inboxType, long conversationShortId) {
        GetStrangerMessagesRequestBody body = new GetStrangerMessagesRequestBody.Builder()
                .conversation_short_id(conversationShortId)
                .build();
        sendRequest(inboxType, new RequestBody.Builder().get_stranger_messages_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            List<Message> messages = new ArrayList<>();
            for (MessageBody body : item.getResponse().body.get_stranger_messages_body.messages) {
                // Rejected messages are dropped silently, so the list can be shorter than the
                // reply, or empty when every message is rejected.
                if (MessageUtils.isMsgEnable(body)) {
                    // The value under IMInfoKeys.SDK_MSG_UUID in ext is passed as the first
                    // argument to convert, the same way the stranger conversation list builds its
                    // last message.
                    messages.add(ConvertUtils.convert(body.ext.get(IMInfoKeys.SDK_MSG_UUID), null, body, true, true));
                }
            }
            callbackResult(messages, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
        IMMonitor.wrapMonitor(item, success).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_stranger_messages_body != null;
    }

    @Override
    protected boolean forceHttp() {
        return true;
    }
}
