/*
 * Adapts a response to a simpler hook: when the item succeeded and carries a body, the subclass
 * receives only the inbox type and body; otherwise nothing is dispatched.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.ResponseBody;

/**
 * Base class of the notify handlers
 */
abstract class BaseNotifyHandler extends IMBaseHandler{

    BaseNotifyHandler(int cmd) {
        super(cmd);
    }

    @Override
    protected void handleResponse(RequestItem request, Runnable doneCall) {
        if (request.isSuccess() && request.getResponse().body != null) {
            Response response = request.getResponse();
            handleResponse(response.inbox_type, response.body);
        }
    }

    @Override
    protected boolean isSuccess(RequestItem requestItem) {
        // Unlike handleResponse, this check needs a response but not a body.
        return requestItem.isSuccess() && requestItem.getResponse() != null;
    }

    protected abstract void handleResponse(int inboxType, ResponseBody body);
}
