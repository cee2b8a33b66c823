/*
 * Fakes the host and its server for IM tests. bridge() returns a dynamic proxy of IClientBridge
 * that hands a fixed uid and token to the client, and routes every websocket send and HTTP send
 * through respond. respond decodes the Request, records it in requests and builds the reply from
 * the answer registered for its command, falling back to an empty builder. It then copies the
 * request's cmd, sequence id and inbox type onto the reply and returns it synchronously on the
 * sending thread. push feeds an unrequested message into the same IMClient entry point. Answers
 * are looked up when a request arrives, so register them before the client sends.
 */
package com.bytedance.im.core;

import com.bytedance.im.core.client.IClientBridge;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.queue.http.HttpCallback;
import com.bytedance.im.core.internal.queue.http.HttpRequest;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.ResponseBody;
import com.bytedance.im.core.proto.StatusCode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The host's side for tests: a connected websocket (and HTTP) whose server answers each request
 * as the test set for its command (by default OK with no body), on the spot, and can push.
 */
public class TestServerBridge {

    private final long uid;
    /**
     * Every decoded request, in arrival order; copy-on-write so a test can iterate while the
     * client keeps sending.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the command's int value; a later answer or fail for the same command replaces the
     * earlier one.
     */
    private final Map<Integer, Function<Request, Response.Builder>> answers = new ConcurrentHashMap<>();

    public TestServerBridge(long uid) {
        this.uid = uid;
    }

    public void answer(IMCMD cmd, Function<Request, ResponseBody> body) {
        // The function sees the decoded request; respond adds cmd, sequence id and inbox type
        // afterwards.
        answers.put(cmd.getValue(), r -> new Response.Builder().status_code(StatusCode.OK.getValue()).body(body.apply(r)));
    }

    public void fail(IMCMD cmd, StatusCode status) {
        // A reply with the given status and no body.
        answers.put(cmd.getValue(), r -> new Response.Builder().status_code(status.getValue()).error_desc("refused"));
    }

    public void push(IMCMD cmd, ResponseBody body) {
        // Carries no sequence_id of any request and inbox_type 0, and is encoded as PB like the
        // replies.
        IMClient.inst().onGetWsMsg(IMEnum.PayloadEncodeType.PB, new Response.Builder().cmd(cmd.getValue())
                .inbox_type(0).status_code(StatusCode.OK.getValue()).body(body).build().encode());
    }

    /** The last request of the command, or null. */
    public Request last(IMCMD cmd) {
        // No break: the scan runs to the end so the latest match wins, and it stays null when
        // nothing matches.
        Request found = null;
        for (Request request : requests) {
            if (request.cmd == cmd.getValue()) {
                found = request;
            }
        }
        return found;
    }

    private byte[] respond(byte[] payload) {
        try {
            Request request = Request.ADAPTER.decode(payload);
            requests.add(request);
            Function<Request, Response.Builder> answer = answers.get(request.cmd);
            // With no registered answer, only the fields echoed on the next line are set.
            Response.Builder response = answer == null ? new Response.Builder() : answer.apply(request);
            // Echoing these three fields lets the client's queue pair the reply with the request
            // it sent.
            return response.cmd(request.cmd).sequence_id(request.sequence_id).inbox_type(request.inbox_type)
                    .build().encode();
        } catch (IOException e) {
            // A payload that doesn't decode surfaces as an unchecked exception out of the proxied
            // send call.
            throw new UncheckedIOException(e);
        }
    }

    /** The bridge to give IMClient.setBridge: connected; the host callbacks do nothing. */
    public IClientBridge bridge() {
        return (IClientBridge) Proxy.newProxyInstance(IClientBridge.class.getClassLoader(),
                new Class<?>[]{IClientBridge.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "send":
                            // args[2] is the encode type and args[3] the payload; the reply
                            // re-enters IMClient before send returns.
                            IMClient.inst().onGetWsMsg((String) args[2], respond((byte[]) args[3]));
                            return null;
                        case "sendHttp":
                            ((HttpCallback) args[1]).onSuccess(respond(((HttpRequest) args[0]).getData()));
                            return null;
                        case "getUid":
                            return uid;
                        case "getToken":
                            return "tk";
                        default:
                            Class<?> type = method.getReturnType();
                            // Other methods: boolean ones answer true, int ones 0, the rest null.
                            return type == boolean.class ? (Object) true : type == int.class ? (Object) 0 : null;
                    }
                });
    }
}
