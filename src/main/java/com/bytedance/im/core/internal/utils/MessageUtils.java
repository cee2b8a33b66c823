package com.bytedance.im.core.internal.utils;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.MessageBody;

public final class MessageUtils {

    private MessageUtils() {
    }

    /**
     * Whether a message from the server is to be shown: one the server disabled is not.
     */
    public static boolean isMsgEnable(MessageBody body) {
        return body != null && (body.status == null || body.status == IMEnum.ServerMsgStatus.ENABLE);
    }

    /**
     * Only a message the server holds (it has the server's id) is recalled there; any other is
     * recalled locally alone.
     */
    public static boolean isMsgEnableRecall(Message message) {
        return message != null && message.getMsgId() > 0;
    }
}
