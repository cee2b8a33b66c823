/*
 * Holds one exchange's request and outcome, which the transport and the handlers share. The
 * transport fills in the Response or an error code. getCode, getErrorMsg and the send-message
 * getters read the outcome in a fixed order: the local error first, then the Response, then its
 * send_message_body.
 */
package com.bytedance.im.core.internal.queue;

import android.os.SystemClock;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.link.handler.IMBaseHandler;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.SendMessageResponseBody;

/**
 * One request and what came of it: the server's Response, or a local error code (IMEnum.StatusCode)
 * when none came. A pushed Response travels in an item of its own.
 */
public class RequestItem {

    /**
     * The key that IMRequestQueueManager.onResponse matches a Response against; it is final, so
     * the item keeps one key.
     */
    private final long seqId;
    private IMBaseHandler handler;
    private Request request;
    private Response response;
    private Object[] params;
    private RequestCallback callback;
    private boolean forceHttp;
    /**
     * Stamped at construction with uptime milliseconds, which do not move when the wall clock is
     * changed.
     */
    private final long createTime = SystemClock.uptimeMillis();
    /**
     * OK means no local error, so getCode then falls back to the Response.
     */
    private int errorCode = IMEnum.StatusCode.OK;
    private String errorMsg;
    /**
     * Package-private and not read here; the queue managers in this package use it to count tries.
     */
    int retryCount;

    public RequestItem(long seqId, IMBaseHandler handler) {
        this.seqId = seqId;
        this.handler = handler;
    }

    public static RequestItem buildError(int code) {
        // A seqId of -1 and no handler mark an item that never reached the transport; it carries
        // only the code.
        RequestItem item = new RequestItem(-1, null);
        item.setError(code, null);
        return item;
    }

    void setError(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    public long getSeqId() {
        return seqId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public IMBaseHandler getHandler() {
        return handler;
    }

    public void setHandler(IMBaseHandler handler) {
        this.handler = handler;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public boolean isForceHttp() {
        return forceHttp;
    }

    public void setForceHttp(boolean forceHttp) {
        this.forceHttp = forceHttp;
    }

    /**
     * A Response came, with status OK.
     */
    public boolean isSuccess() {
        return getCode() == IMEnum.StatusCode.OK;
    }

    /**
     * The local error when there is one, else the Response's status code.
     */
    public int getCode() {
        // Example: after setError(ENCODE_REQ_MSG_FAIL, ...), that code wins even if a Response is
        // set; with no error and no Response the result is UNKNOWN_ERROR; with a Response whose
        // status_code is null the result is OK.
        if (errorCode != IMEnum.StatusCode.OK) {
            return errorCode;
        }
        if (response == null) {
            return IMEnum.StatusCode.UNKNOWN_ERROR;
        }
        return response.status_code == null ? IMEnum.StatusCode.OK : response.status_code;
    }

    public String getErrorMsg() {
        // The same order as getCode: a local error, or a missing Response, gives the local
        // message, which may be null.
        if (errorCode != IMEnum.StatusCode.OK || response == null) {
            return errorMsg;
        }
        return response.error_desc;
    }

    public String getResponseLogId() {
        return response == null ? null : response.log_id;
    }

    private SendMessageResponseBody sendBody() {
        // Null unless a Response came and its body carries a send-message part, so the getters
        // below give defaults for any other request.
        return response == null || response.body == null ? null : response.body.send_message_body;
    }

    /**
     * A sent message's status (SendMessageStatus); 0 for other requests.
     */
    public int getStatus() {
        SendMessageResponseBody body = sendBody();
        return body == null || body.status == null ? 0 : body.status;
    }

    /**
     * The server's word on a sent message, else on the request.
     */
    public String getExtraInfo() {
        SendMessageResponseBody body = sendBody();
        // Example: a send reply with no extra_info falls back to getErrorMsg, which is the
        // Response's error_desc when there is no local error.
        return body != null && body.extra_info != null ? body.extra_info : getErrorMsg();
    }

    public long getCheckCode() {
        SendMessageResponseBody body = sendBody();
        // IMEnum.CHECK_CODE_DEFAULT stands in when there is no body or the server sent no check
        // code.
        return body == null || body.check_code == null ? IMEnum.CHECK_CODE_DEFAULT : body.check_code;
    }

    public String getCheckMsg() {
        SendMessageResponseBody body = sendBody();
        return body == null ? null : body.check_message;
    }
}
