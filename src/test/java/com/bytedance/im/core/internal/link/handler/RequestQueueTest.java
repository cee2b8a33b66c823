/*
 * Tests the IM request queue against a proxy bridge that records instead of sending: websocket
 * payloads and HTTP calls land in sent, and onTokenInvalid codes land in tokenInvalid. Each test
 * starts a request through a handler, takes what the bridge got from sent, decodes and checks it,
 * then feeds back a reply built by response(). Replies go in through the HttpCallback or
 * IMRequestQueueManager.receive. Results are delivered on the main looper, which Robolectric runs
 * only when asked, so await idles it until the listener has fired. The cases cover an HTTP round
 * trip, a token error over the websocket and a timeout.
 */
package com.bytedance.im.core.internal.link.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.im.core.client.IClientBridge;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMOptions;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.IMRequestQueueManager;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.queue.http.HttpCallback;
import com.bytedance.im.core.internal.queue.http.HttpRequest;
import com.bytedance.im.core.model.IMError;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.StatusCode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request queue: requests go out through the bridge and their responses come back to them. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /** What the bridge was asked to send: [payload] for the websocket, [HttpRequest, HttpCallback] for HTTP. */
    private final BlockingQueue<Object[]> sent = new LinkedBlockingQueue<>();
    /**
     * Holds each code the queue passes to onTokenInvalid, so a test can check that it was reported
     * exactly once.
     */
    private final BlockingQueue<Integer> tokenInvalid = new LinkedBlockingQueue<>();
    /**
     * Answer of isWsConnected. The tests that leave it false see their request in sent as an HTTP
     * entry; the token test sets it true and gets a websocket payload.
     */
    private boolean wsConnected;
    /**
     * Kept as a field so a test can change a setting after init, as the timeout test does with
     * requestTimeOutMills.
     */
    private IMOptions options;

    @Before
    public void setUp() {
        options = new IMOptions();
        // Only checked as the prefix of the built URL; sendHttp is faked, so nothing connects to
        // it.
        options.httpHost = "http://127.0.0.1:9";
        IMClient.inst().init(RuntimeEnvironment.getApplication(), options);
        IMClient.inst().setBridge((IClientBridge) Proxy.newProxyInstance(IClientBridge.class.getClassLoader(),
                new Class<?>[]{IClientBridge.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWsConnected":
                            return wsConnected;
                        case "send":
                            // Keeps only the payload, so a websocket entry has one element while
                            // an HTTP entry has two.
                            sent.add(new Object[]{args[3]});
                            return null;
                        case "sendHttp":
                            // The whole argument array: [HttpRequest, HttpCallback].
                            sent.add(args);
                            return null;
                        case "onTokenInvalid":
                            tokenInvalid.add((Integer) args[0]);
                            return null;
                        case "getUid":
                            return 5L;
                        case "getToken":
                            return "tk";
                        default:
                            // Other methods: int ones answer 0, the rest null.
                            return method.getReturnType() == int.class ? (Object) 0 : null;
                    }
                }));
        // Its handler on the main looper is where the queue delivers.
        IMHandlerCenter.inst();
    }

    @Test
    public void httpResponseReachesTheListenerOnTheMainLooper() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        new MarkStrangerConversationReadHandler(new IRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                // Recorded so the test can check which looper delivered the result.
                looper.set(Looper.myLooper());
                result.set(ok);
            }

            @Override
            public void onFailure(IMError error) {
                throw new AssertionError("failed: " + error.getCode());
            }
        }).markRead(0, 42);

        // Waits up to five seconds for the handler to hand its request to the bridge.
        Object[] http = sent.poll(5, TimeUnit.SECONDS);
        HttpRequest request = (HttpRequest) http[0];
        // The URL is the httpHost from the options followed by the queue's fixed path.
        assertEquals("http://127.0.0.1:9" + IMRequestQueueManager.HTTP_PATH, request.getUrl());
        Request decoded = Request.ADAPTER.decode(request.getData());
        assertEquals(IMCMD.MARK_STRANGER_CONVERSATION_READ.getValue(), (int) decoded.cmd);
        assertEquals("tk", decoded.token);
        // markRead(0, 42): the second argument ends up as the conversation short id.
        assertEquals(42L, (long) decoded.body.mark_stranger_conversation_read_body.conversation_short_id);
        // The host answers on a thread of its own.
        Thread answer = new Thread(() -> ((HttpCallback) http[1]).onSuccess(response(decoded, StatusCode.OK).encode()));
        answer.start();
        answer.join();

        await(() -> result.get() != null);
        assertTrue(result.get());
        assertSame(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void aTokenErrorReachesTheBridgeAndTheRequestFails() throws Exception {
        // Connected, so the request goes over the websocket and its sent entry holds only the
        // payload.
        wsConnected = true;
        AtomicReference<RequestItem> failed = new AtomicReference<>();
        // The returned sequence id must match the sequence_id in the payload sent.
        long seq = new CreateConversationHandler().createSingleConversation(0, 7, new RequestCallback() {
            @Override
            public void onSuccess(RequestItem item) {
                throw new AssertionError("succeeded");
            }

            @Override
            public void onFailure(RequestItem item) {
                failed.set(item);
            }
        });

        Request decoded = Request.ADAPTER.decode((byte[]) sent.poll(5, TimeUnit.SECONDS)[0]);
        assertEquals(seq, (long) decoded.sequence_id);
        // A response to another request is not this one's.
        IMRequestQueueManager.inst().receive(IMEnum.PayloadEncodeType.PB,
                response(decoded, StatusCode.INVALID_TOKEN).newBuilder().sequence_id(seq + 1000).build().encode());
        // The matching reply, with the same sequence id the request carried.
        IMRequestQueueManager.inst().receive(IMEnum.PayloadEncodeType.PB, response(decoded, StatusCode.INVALID_TOKEN).encode());

        await(() -> failed.get() != null);
        assertEquals(seq, failed.get().getSeqId());
        assertEquals(IMEnum.StatusCode.INVALID_TOKEN, failed.get().getCode());
        // Two INVALID_TOKEN replies arrived but only one code reached the bridge, so the reply
        // with an unknown sequence id was dropped before the token check.
        assertEquals(Integer.valueOf(IMEnum.StatusCode.INVALID_TOKEN), tokenInvalid.poll());
        assertNull(tokenInvalid.poll());
    }

    @Test
    public void anUnansweredRequestTimesOut() throws Exception {
        // 200 ms, set on the shared options after init.
        options.requestTimeOutMills = 200;
        AtomicReference<IMError> error = new AtomicReference<>();
        new MarkStrangerConversationReadHandler(new IRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                throw new AssertionError("succeeded");
            }

            @Override
            public void onFailure(IMError e) {
                error.set(e);
            }
        }).markRead(0, 42);

        // The request leaves, and no reply is ever given.
        assertNotNull(sent.poll(5, TimeUnit.SECONDS));
        // Robolectric's clock moves only when told to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> error.get() != null);
        // 300 ms of looper time passed the 200 ms limit, so the listener gets the send timeout
        // code.
        assertEquals(IMEnum.StatusCode.IM_SEND_TIME_OUT, error.get().getCode());
    }

    /**
     * Echoes cmd, sequence id and inbox type so the queue can match the reply; log_id is a fixed
     * value.
     */
    private static Response response(Request request, StatusCode status) {
        return new Response.Builder()
                .cmd(request.cmd)
                .sequence_id(request.sequence_id)
                .inbox_type(request.inbox_type)
                .status_code(status.getValue())
                .log_id("log-1")
                .build();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the real wall clock, which runs apart from Robolectric's looper clock.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Each round runs the tasks posted to the main looper so far; the sleep gives other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
