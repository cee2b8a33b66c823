/*
 * Calls the IM plugin's methods the way the Dart side would, through a Flutter view, against a
 * local IM server with two users. me logs in through the plugin. other acts by raw protobuf
 * requests over HTTP, or through its own websocket client when a test needs it online. Events and
 * pushed messages on the two side channels are collected into lists. await() idles the main looper
 * until a condition holds. Each test takes new user ids and logs out afterwards.
 */
package com.bytedance.ttim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.et.english.DartSide;
import com.android.et.english.plugins.im.IMClientHelper;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.CreateConversationV2RequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.SendMessageRequestBody;
import com.bytedance.im.server.LocalIMServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.StringCodec;
import io.flutter.view.FlutterView;
import my.maya.android.sdk.wsmonitor.WsMonitorConstants;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.Buffer;
import okio.ByteString;

import static org.robolectric.Shadows.shadowOf;

/** The tt_im jobs from the Dart side's place, through IMClientHelper, against the local IM server. */
@RunWith(RobolectricTestRunner.class)
public class IMClientPluginTest {
    /**
     * The method channel. Events arrive on this name plus "_event" and pushed messages on this
     * name plus "_message".
     */
    private static final String CHANNEL = "plugins.flutter.bytedance/tt_im";
    /**
     * A conversation id the server never created, used for the failing cases.
     */
    private static final String UNKNOWN = "0:1:1:2";
    /**
     * Each test takes the next id, and other is me + 100000, so ids from different tests do not
     * meet as long as fewer than 100000 tests run.
     */
    private static long sNextUid = 5000;
    /**
     * Static so IMClientHelper.init runs once per JVM, even though each test builds a new activity
     * and plugin.
     */
    private static boolean sHelperStarted;

    private final OkHttpClient http = new OkHttpClient();
    /**
     * Every string message the plugin pushes on the "_message" channel, in arrival order.
     */
    private final List<String> pushedToDart = new CopyOnWriteArrayList<>();
    private LocalIMServer server;
    private FlutterView view;
    private List<Object> events;
    private long me;
    private long other;

    @Before
    public void setUp() throws IOException {
        // New users per test give each test a database of its own.
        me = sNextUid++;
        other = me + 100000;
        server = new LocalIMServer(0);
        // Tokens are "tk" plus the user id. login and asOther send the same form, and "wrong"
        // matches no user.
        server.addUser(me, "tk" + me);
        server.addUser(other, "tk" + other);
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        view = activity.getFlutterView();
        // The plugin is registered on the new activity's registrar, so its channels live on this
        // test's view.
        IMClientPlugin.registerWith(activity.registrarFor("com.bytedance.ttim.IMClientPlugin"));
        if (!sHelperStarted) {
            sHelperStarted = true;
            IMClientHelper.init(RuntimeEnvironment.getApplication());
        }
        events = DartSide.listen(view, CHANNEL + "_event", null);
        // Replying with null completes each push, so the sending side is not left waiting for an
        // answer.
        view.setDartMessageHandler(CHANNEL + "_message", (message, reply) -> {
            pushedToDart.add(StringCodec.INSTANCE.decodeMessage(message));
            reply.reply(null);
        });
    }

    @After
    public void tearDown() throws IOException {
        // Logging out after each test keeps a connection from leaking into the next test, before
        // the server closes.
        invoke("logout", null);
        server.close();
    }

    @Test
    public void initTakesTheDartSidesOptions() {
        assertEquals(true, invoke("init", args("options", "{\"httpHost\":\"" + server.getHttpHost() + "\"}")));
        // The plugin hands the parsed httpHost straight into the IM client's options.
        assertEquals(server.getHttpHost(), IMClient.inst().getOptions().httpHost);
    }

    @Test
    public void loginConnectsAndTellsTheDartSide() {
        assertEquals(true, login("tk" + me));
        // A successful login returns true at once, but the connection is up only when the connect
        // status event arrives.
        await(() -> events.contains(status(WsMonitorConstants.STATUS_CONNECT)));
        assertEquals(String.valueOf(me), IMClientPlugin.getUserId());
    }

    @Test
    public void isLogined() {
        loggedIn();
        assertEquals(true, invoke("isLogined", null));
    }

    @Test
    public void renewTokenKeepsTheNewToken() {
        loggedIn();
        assertEquals(true, invoke("renewToken", args("token", "tk2")));
        assertEquals("tk2", IMClientPlugin.getToken());
    }

    @Test
    public void createSingleConversationAnswersItsIdWhileTheFirstPullStoresIt() throws IOException {
        String id = incoming("before");
        loggedIn();
        assertEquals(id, create());
    }

    @Test
    public void getAllConversations() {
        loggedIn();
        String id = create();
        assertTrue(((String) invoke("getAllConversations", null)).contains(id));
    }

    @Test
    public void getConversationsAnswersWithTheKnownOnes() {
        loggedIn();
        String id = create();
        // The answer lists only conversations the client knows, so the unknown id is left out
        // rather than causing an error.
        String json = (String) invoke("getConversations", args("conversationIds", new ArrayList<>(Arrays.asList(id, UNKNOWN))));
        assertTrue(json.contains(id));
        assertFalse(json.contains(UNKNOWN));
    }

    @Test
    public void sendMessageReachesTheOtherUsersClient() {
        loggedIn();
        String id = create();
        // The other user comes online before the send, so the server's new-message notice reaches
        // its socket.
        List<Response> otherClient = secondClient();
        assertEquals(true, invoke("sendMessage", args("conversationId", id, "text", "hello")));
        await(() -> otherClient.stream().anyMatch(r -> r.cmd == IMCMD.NEW_MSG_NOTIFY.getValue()
                && r.body.new_message_notify.message.content.equals("{\"text\":\"hello\"}")));
    }

    @Test
    public void resendMessage() {
        loggedIn();
        String id = create();
        invoke("sendMessage", args("conversationId", id, "text", "again"));
        // The first message in the initial list is the one just sent, since the conversation is
        // new.
        String uuid = firstUuid(id);
        assertEquals(true, invoke("resendMessage", args("conversationId", id, "uuid", uuid)));
        // An unknown uuid makes the resend answer false.
        assertEquals(false, invoke("resendMessage", args("conversationId", id, "uuid", "none")));
    }

    @Test
    public void anIncomingMessageGoesToTheMessageChannelAndTheInitMessages() throws IOException {
        loggedIn();
        String id = incoming("hi there");
        // The incoming text must reach both the message channel and the stored conversation before
        // the initial list is asked for.
        await(() -> pushedToDart.stream().anyMatch(m -> m.contains("hi there")));
        await(() -> ConversationListModel.inst().getConversation(id) != null);
        assertTrue(((String) invoke("getInitMessages", args("conversationId", id))).contains("hi there"));
    }

    @Test
    public void sentMessagesKeepTheirServerIndexSoNoneIsOlder() {
        loggedIn();
        String id = create();
        for (String text : Arrays.asList("m1", "m2", "m3")) {
            invoke("sendMessage", args("conversationId", id, "text", text));
        }
        // Answered (sent) and pushed back (normal), in either order.
        await(() -> IMMsgDao.inst().getMessageList(id, Long.MAX_VALUE, 10).stream().filter(m -> m.getIndex() > 0
                && (m.getMsgStatus() == IMEnum.SendMsgStatus.SUCCESS || m.getMsgStatus() == IMEnum.SendMsgStatus.NORMAL)).count() == 3);
        String json = (String) invoke("getInitMessages", args("conversationId", id));
        // Three sends get indices 1, 2 and 3. The comma after each number keeps "index":1 from
        // also matching 10 or 11.
        assertTrue(json, json.contains("\"index\":1,") && json.contains("\"index\":2,") && json.contains("\"index\":3,"));
        // Nothing is older than index 1, so the older page is an empty JSON array.
        assertEquals("[]", invoke("getOlderMessages", args("conversationId", id)));
    }

    @Test
    public void aMessageDeliveredIsNotAnnouncedAgainAfterRenewToken() throws Exception {
        loggedIn();
        incoming("once");
        await(() -> pushedToDart.stream().anyMatch(m -> m.contains("once")));
        assertEquals(true, invoke("renewToken", args("token", "tk" + me)));
        incoming("later");
        await(() -> pushedToDart.stream().anyMatch(m -> m.contains("later")));
        // The pull after the renewal has a second to bring anything back.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, pushedToDart.stream().filter(m -> m.contains("once")).count());
    }

    @Test
    public void markConversationAsRead() throws IOException {
        loggedIn();
        String id = incoming("unread");
        // The conversation may not be stored yet, so it is null-checked before the unread count is
        // read.
        await(() -> conversation(id) != null && conversation(id).getUnreadCount() == 1);
        assertEquals(true, invoke("markConversationAsRead", args("conversationId", id)));
        await(() -> conversation(id).getUnreadCount() == 0);
    }

    @Test
    public void topConversation() {
        loggedIn();
        String id = create();
        assertEquals(true, invoke("topConversation", args("conversationId", id, "top", true)));
        // Sticking to top is stored as 1 in the setting info, and an unknown id answers false.
        assertEquals(1, conversation(id).getSettingInfo().getStickTop());
        assertEquals(false, invoke("topConversation", args("conversationId", UNKNOWN, "top", true)));
    }

    @Test
    public void muteConversation() {
        loggedIn();
        String id = create();
        assertEquals(true, invoke("muteConversation", args("conversationId", id, "mute", true)));
        assertEquals(1, conversation(id).getSettingInfo().getMute());
        assertEquals(false, invoke("muteConversation", args("conversationId", UNKNOWN, "mute", true)));
    }

    @Test
    public void deleteMessage() {
        loggedIn();
        String id = create();
        invoke("sendMessage", args("conversationId", id, "text", "bye"));
        String uuid = firstUuid(id);
        assertEquals(true, invoke("deleteMessage", args("conversationId", id, "uuid", uuid)));
        await(() -> IMMsgDao.inst().getMessage(uuid) == null);
        assertEquals(false, invoke("deleteMessage", args("conversationId", id, "uuid", "none")));
    }

    @Test
    public void deleteConversation() {
        loggedIn();
        String id = create();
        assertEquals(true, invoke("deleteConversation", args("conversationId", id)));
        assertFalse(((String) invoke("getAllConversations", null)).contains(id));
        assertEquals(false, invoke("deleteConversation", args("conversationId", UNKNOWN)));
    }

    @Test
    public void logoutDisconnects() {
        loggedIn();
        assertEquals(true, invoke("logout", null));
        assertEquals(false, invoke("isLogined", null));
        // The last event received must no longer report a connected socket.
        Map<?, ?> last = (Map<?, ?>) events.get(events.size() - 1);
        assertNotEquals(WsMonitorConstants.STATUS_CONNECT, last.get("args"));
    }

    @Test
    public void aBadTokenIsToldToTheDartSide() {
        login("wrong");
        // The invalid-token event carries only its method name and no args, so it equals a
        // singleton map.
        await(() -> events.contains(Collections.singletonMap("method", "im_event_token_invalid")));
    }

    private Object login(String token) {
        // init runs before every login so the client points at this test's server.
        invoke("init", args("options", "{\"httpHost\":\"" + server.getHttpHost() + "\"}"));
        return invoke("login", args("userId", String.valueOf(me), "token", token));
    }

    private void loggedIn() {
        login("tk" + me);
        // Returns only after the connect event, so later calls find a live connection.
        await(() -> events.contains(status(WsMonitorConstants.STATUS_CONNECT)));
    }

    private String create() {
        // The answer is the conversation id as a string.
        return (String) invoke("createSingleConversation", args("singleId", other));
    }

    private String firstUuid(String conversationId) {
        String json = (String) invoke("getInitMessages", args("conversationId", conversationId));
        // Throws if the conversation has no messages yet, because element 0 is read directly.
        return JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject().get("uuid").getAsString();
    }

    private static Conversation conversation(String id) {
        return ConversationListModel.inst().getConversation(id);
    }

    /** The other user, by HTTP: makes the single chat with me and sends text in it. */
    private String incoming(String text) throws IOException {
        // Type 1 with both users as participants makes the single chat. The id is taken from the
        // server's reply.
        String id = asOther(IMCMD.CREATE_CONVERSATION_V2, new RequestBody.Builder().create_conversation_v2_body(
                new CreateConversationV2RequestBody.Builder().conversation_type(1).participants(Arrays.asList(other, me))
                        .build()).build()).body.create_conversation_v2_body.conversation.conversation_id;
        // The content is JSON with a "text" field, built by string concatenation. A fresh
        // client_message_id makes each send a distinct message.
        asOther(IMCMD.SEND_MESSAGE, new RequestBody.Builder().send_message_body(new SendMessageRequestBody.Builder()
                .conversation_id(id).conversation_type(1).message_type(10001).content("{\"text\":\"" + text + "\"}")
                .client_message_id(UUID.randomUUID().toString()).build()).build());
        return id;
    }

    private Response asOther(IMCMD cmd, RequestBody body) throws IOException {
        // Every HTTP request from other uses sequence id 1 and other's token.
        byte[] request = new Request.Builder().cmd(cmd.getValue()).sequence_id(1L).token("tk" + other).body(body)
                .build().encode();
        // POSTs the encoded request to the server's HTTP path as protobuf. The decoded reply is
        // returned, and the response is closed by try-with-resources.
        try (okhttp3.Response response = http.newCall(new okhttp3.Request.Builder()
                .url(server.getHttpHost() + LocalIMServer.HTTP_PATH)
                .post(okhttp3.RequestBody.create(request, MediaType.get("application/x-protobuf"))).build()).execute()) {
            return Response.ADAPTER.decode(response.body().bytes());
        }
    }

    /** The other user's own websocket client, online: collects what the server sends it. */
    private List<Response> secondClient() {
        List<Response> got = new CopyOnWriteArrayList<>();
        WebSocket socket = http.newWebSocket(new okhttp3.Request.Builder().url(server.getHttpHost() + "/v1/im/ws").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        byte[] frame = bytes.toByteArray();
                        try {
                            // A frame starts with one length byte, then that many header bytes,
                            // then the protobuf payload. With length 2 and "pb", the payload
                            // starts at index 3.
                            got.add(Response.ADAPTER.decode(Arrays.copyOfRange(frame, 1 + frame[0], frame.length)));
                        } catch (IOException e) {
                            throw new AssertionError(e);
                        }
                    }
                });
        byte[] online = new Request.Builder().cmd(IMCMD.SEND_ONLINE.getValue()).sequence_id(1L).token("tk" + other)
                .build().encode();
        // Frames are sent in the same layout as they are read: length byte 2, "pb", then the
        // encoded SEND_ONLINE request.
        socket.send(new Buffer().writeByte(2).writeUtf8("pb").write(online).readByteString());
        // Waits for the server's first reply, so other is online before the caller sends anything.
        await(() -> !got.isEmpty());
        return got;
    }

    private Object invoke(String method, Object arguments) {
        return DartSide.invoke(view, CHANNEL, method, arguments);
    }

    private static Map<String, Object> status(int status) {
        // Same shape as the events the plugin sends, method plus args, so events.contains matches
        // by map equality.
        Map<String, Object> event = new HashMap<>();
        event.put("method", "im_event_web_socket_status_changed");
        event.put("args", status);
        return event;
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads keys and values in pairs: args("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void await(BooleanSupplier done) {
        // Up to 500 rounds of idling plus 10 ms of sleep, about 5 s in all. The condition is
        // checked once more afterwards, so a success in the last round still passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
