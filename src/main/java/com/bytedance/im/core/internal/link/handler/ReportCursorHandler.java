/*
 * Reports the inbox's stored cursor to the server and does not read the response. The inbox type
 * is fixed at construction and is used both to pick the cursor and as the request's inbox.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.SPUtils;
import com.bytedance.im.core.proto.GetMessagesByUserRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

/**
 * Tells the server how far the inbox has pulled (its stored cursor); the response is ignored.
 */
final class ReportCursorHandler extends IMBaseHandler {

    private final int mInboxType;

    ReportCursorHandler(int inboxType) {
        super(IMCMD.REPORT_CLIENT_CURSOR.getValue());
        mInboxType = inboxType;
    }

    void report() {
        GetMessagesByUserRequestBody body = new GetMessagesByUserRequestBody.Builder()
                .cursor(SPUtils.get().getCursor(mInboxType))
                .build();
        // No callback or params are passed, since nothing is done with the answer.
        sendRequest(mInboxType, new RequestBody.Builder().report_client_cursor_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // The answer is ignored, but doneCall is still run.
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }
}
