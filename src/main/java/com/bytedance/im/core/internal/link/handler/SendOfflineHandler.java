package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.IMCMD;

/**
 * Tells the server that the user is offline on this device; the response is ignored.
 */
final class SendOfflineHandler extends IMBaseHandler {

    SendOfflineHandler() {
        super(IMCMD.SEND_OFFLINE.getValue());
    }

    void send() {
        sendEmptyRequest();
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }
}
