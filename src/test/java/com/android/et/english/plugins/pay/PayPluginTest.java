/*
 * Tests the pay plugin and its session classes under Robolectric. Some tests register the plugin
 * on a FlutterActivity and send encoded method calls through its view as Dart would. Others drive
 * the payment session, the sign helper and the HTTP response callback directly. Every test shares
 * the TTCJPayUtils and TTCJPayHttpProvider singletons. For that reason tearDown first waits for
 * the provider's OkHttp dispatcher to go quiet, then drains the main looper, then releases the
 * singleton's state. waitFor is the shared polling helper, and it also moves the main looper
 * forward on each pass.
 */
package com.android.et.english.plugins.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.et.english.DartSide;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayHttpProvider;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayINetRequest;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayINetResponse;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayObserver;
import com.android.et.english.plugins.pay.cjpay.httpservice.TTCJPayResult;
import com.android.et.english.plugins.pay.cjpay.session.TTCJPayExecute;
import com.android.et.english.plugins.pay.cjpay.session.TTCJPayManager;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayResponseParseUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;
import com.android.et.english.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The pay plugin on the Flutter stand-in; the pay gateway's hosts don't resolve here. */
@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    /**
     * Every call made by dispatch targets this channel, so it must match the name the plugin
     * registers under.
     */
    private static final String CHANNEL = "com.et.tangyuan/pay_plugin_method";
    private FlutterActivity activity;
    private FlutterView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        view = activity.getFlutterView();
        // Runs before any dispatch, so that CHANNEL has a handler on the view by the time a test
        // sends to it.
        CJPayPlugin.registerWith(activity.registrarFor(CJPayPlugin.PLUGIN_KEY));
    }

    @After
    public void tearDown() {
        // Calls finish on OkHttp's own threads and may post their results to the main looper. The
        // dispatcher must therefore be empty before the looper is idled, or a late result could
        // land after releaseAll.
        Dispatcher dispatcher = TTCJPayHttpProvider.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        TTCJPayUtils.getInstance().releaseAll();
    }

    /**
     * Polls until done is true, or throws an AssertionError once 5 s have passed. Each pass idles
     * the main looper so work posted there can run, then parks for 5 ms, which gives at most about
     * 1000 passes.
     */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5));
        }
    }

    /**
     * Encodes the call with StandardMethodCodec and decodes the reply envelope into the given
     * list. A success adds its result and an error adds only its code. notImplemented adds
     * nothing, so an empty list means either no reply yet or an unknown method. The list passed in
     * is returned.
     */
    private List<Object> dispatch(String method, Object arguments, List<Object> answers) {
        view.dispatchFromDart(CHANNEL, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                reply -> StandardMethodCodec.INSTANCE.decodeEnvelope(reply, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answers.add(result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answers.add(code);
                    }

                    @Override
                    public void notImplemented() {
                    }
                }));
        return answers;
    }

    @Test
    public void payAnswersNetworkErrorOnceWhenTheGatewayIsOutOfReach() {
        Map<String, Object> payParams = new HashMap<>();
        payParams.put("orderID", "t1");
        payParams.put("timeStamp", "100");
        payParams.put("amount", "5");
        payParams.put("payType", 1);
        Map<String, Object> args = Collections.singletonMap("payParams", payParams);
        // Synchronized so that adds from the reply callback and reads from the polling lambda
        // share one consistent list.
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        dispatch("pay", args, answers);
        // The same order is sent twice. The test expects exactly one answer in total, not one per
        // call.
        dispatch("pay", args, answers);

        waitFor(() -> !answers.isEmpty());
        // Called here, and not only by @After, so that the network work of both calls has ended
        // before the assertion. A second reply would then show up as a second element. @After
        // still runs it again afterwards.
        tearDown();
        assertEquals(Collections.singletonList(4), answers);
    }

    @Test
    public void queryPayResultWithALimitOfOneAnswersNetworkError() throws Exception {
        // Seeds the static checkout response with a parsed result-page config whose
        // query_result_times is 1. queryPayResult then reads this limit from the shared state.
        TTCJPayUtils.checkoutResponseBean = TTCJPayResponseParseUtils.parseCheckoutCounterResponse(
                new JSONObject("{\"result_page_show_conf\":{\"query_result_times\":1}}"));
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        dispatch("queryPayResult", null, answers);

        // At most 5 rounds. Each round sleeps 50 ms of real time for background work, then
        // advances the main looper by 1 s of fake time so that delayed posts can fire. The loop
        // stops at the first answer.
        for (int i = 0; i < 5 && answers.isEmpty(); i++) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Collections.singletonList(4), answers);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // DartSide.invoke returns the NOT_IMPLEMENTED sentinel when the plugin does not handle the
        // method name.
        assertEquals(DartSide.NOT_IMPLEMENTED, DartSide.invoke(view, CHANNEL, "refund", null));
    }

    /**
     * Installs an observer that records the result code, builds
     * {"data":{"sdk_info":info,"pay_way":payWay}}, runs the session and polls until the callback
     * fires. setObserver replaces any observer set earlier on the singleton. optString passes an
     * empty appid when sdkInfo has none, as in the pay_way 2 case.
     */
    private int execute(int payWay, String sdkInfo) throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        TTCJPayUtils.getInstance().setObserver(new TTCJPayObserver() {
            @Override
            public void onEvent(String eventName, Map<String, String> map) {
            }

            @Override
            public void onPayCallback(TTCJPayResult result) {
                code.set(result.getCode());
            }
        });
        JSONObject info = new JSONObject(sdkInfo);
        JSONObject params = new JSONObject().put("data", new JSONObject().put("sdk_info", info).put("pay_way", payWay));
        new TTCJPayExecute(activity, "10000", info.optString("appid"), params).executePay();
        waitFor(() -> code.get() != null);
        return code.get();
    }

    @Test
    public void paySessionsAnswerUnpaid() throws Exception {
        // pay_way 2 with order_info and sign fields is expected to end canceled. pay_way 1 with
        // appid and prepayid is expected to end with NOT_INSTALL.
        assertEquals(TTCJPayResult.PAY_RESULT_CANCELED,
                execute(2, "{\"order_info\":\"a=1\",\"sign\":\"s\",\"sign_type\":\"RSA\"}"));
        assertEquals(TTCJPayResult.NOT_INSTALL, execute(1, "{\"appid\":\"wx1\",\"sign\":\"s\",\"prepayid\":\"p1\"}"));
    }

    @Test
    public void wxPayEntryHandsTheNewIntentsResponseToTheSessionOfItsPrepayId() throws Exception {
        // A dynamic proxy stands in for IWXAPI. On handleIntent with extras, it rebuilds a PayResp
        // from those extras and hands it to the handler's onResp. Methods returning boolean get
        // true, and all others get null.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, a) -> {
                    if (method.getName().equals("handleIntent") && ((Intent) a[0]).getExtras() != null) {
                        ((IWXAPIEventHandler) a[1]).onResp(new PayResp(((Intent) a[0]).getExtras()));
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        AtomicReference<Integer> code = new AtomicReference<>();
        // Opens a session keyed by prepayid p1; its callback stores the result code it receives.
        TTCJPayManager.inst().newSession(activity, api,
                "{\"data\":{\"pay_way\":1,\"sdk_info\":{\"prepayid\":\"p1\",\"sign\":\"s\"}}}",
                (resultCode, result) -> code.set(resultCode));
        // Only create() runs, so the activity has passed onCreate. The later newIntent then drives
        // onNewIntent with the response.
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class).create();

        PayResp resp = new PayResp();
        resp.prepayId = "p1";
        // The response carries prepayId p1, which matches the session above. The test expects its
        // errCode of -2 to reach that session's callback as 2.
        resp.errCode = -2;
        Bundle extras = new Bundle();
        // Serialised into a Bundle, because the proxy rebuilds the PayResp from the intent's
        // extras.
        resp.toBundle(extras);
        controller.newIntent(new Intent().putExtras(extras));
        // Checked right after newIntent with no waiting, so the session callback must run within
        // onNewIntent.
        assertEquals(Integer.valueOf(2), code.get());
    }

    @Test
    public void signSortsTheGivenFieldsAndAppendsTheSecret() {
        // The expected MD5 digest is fixed. Any change to which fields are included, their order
        // or the appended secret changes it.
        assertEquals("5db5caae7381a3d8e1deb60c9dc9698d", CJPayUtil.generateSign("app", "MD5", "secret", "t1", "", "m1",
                null, "100", "5", "SDK", "", "pay", "combine", ""));
        // An empty secret makes generateSign return null, even though other fields are filled.
        assertNull(CJPayUtil.generateSign("app", "MD5", "", "t1", "", "m1", "u", "100", "5", "SDK", "", "pay", "combine", ""));
    }

    @Test
    public void unreadableRepliesBecomeTheNetworkError() throws Exception {
        AtomicReference<JSONObject> seen = new AtomicReference<>();
        // Only response() is overridden. The inherited onResponse must turn the raw OkHttp
        // Response into JSON and call it.
        TTCJPayINetResponse callback = new TTCJPayINetResponse() {
            @Override
            public void response(TTCJPayINetRequest request, JSONObject response) {
                seen.set(response);
            }
        };
        // An empty body and an HTML body are both expected to come out as the same JSON error.
        for (String body : new String[]{"", "<html>busy</html>"}) {
            // Reset on each pass so that a value left by the previous body cannot satisfy the
            // assertion.
            seen.set(null);
            callback.onResponse(null, new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                    .protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                    .body(ResponseBody.create(body, MediaType.get("text/html"))).build());
            // seen must already be set when onResponse returns, so response() has to be called
            // synchronously. Both bodies are expected to give error_code -99.
            assertEquals(-99, seen.get().getInt("error_code"));
        }
    }
}
