/*
 * Handles a STRANGER_NEW_MSG_NOTIFY push without storing anything. The pushed message is converted
 * with its client uuid from ext and no stored message, then handed to StrangerModel. When the
 * server also sends a total unread count, StrangerModel is told to refresh it.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.model.StrangerModel;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.NewMessageNotify;
import com.bytedance.im.core.proto.ResponseBody;

/**
 * 收到陌生人新消息通知: stranger messages are not stored; the stranger inbox hears of them
 */
final class StrangerNewMsgNotifyHandler extends BaseNotifyHandler {

    StrangerNewMsgNotifyHandler() {
        super(IMCMD.STRANGER_NEW_MSG_NOTIFY.getValue());
    }

    @Override
    protected void handleResponse(int inboxType, ResponseBody body) {
        NewMessageNotify notify = body.stranger_new_message_notify;
        // A notify without a message is dropped whole, so any unread count in it is not applied
        // either.
        if (notify == null || notify.message == null) {
            return;
        }
        // Null is passed as the stored message, so the result is built from the push alone.
        StrangerModel.inst().notifyNewMsg(ConvertUtils.convert(notify.message.ext.get(IMInfoKeys.SDK_MSG_UUID),
                null, notify.message, true, false));
        // The count is refreshed only when the server included it.
        if (notify.total_unread_count != null) {
            StrangerModel.inst().notifyUnreadCountRefresh(notify.total_unread_count);
        }
    }
}
