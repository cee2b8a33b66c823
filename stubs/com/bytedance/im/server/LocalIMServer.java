// Stands in for the IM gateway that the app's IM core talks to (the host in IMOptions.httpHost),
// which can't be had: a server on 127.0.0.1 that speaks the project's protocol (im.proto), one
// Request and its Response per HTTP POST to /v1/im/request or per websocket binary frame, framed as
// [method length][method][payload] (method "pb"). It keeps users' conversations and messages in
// memory and pushes each new message (NEW_MSG_NOTIFY) to the members' websockets once the send is
// answered. Users are known by the tokens given to addUser; any other token gets INVALID_TOKEN.
package com.bytedance.im.server;

import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.ConversationOperationStatus;
import com.bytedance.im.core.proto.ConversationRequestBody;
import com.bytedance.im.core.proto.ConversationSettingInfo;
import com.bytedance.im.core.proto.ConversationsResponseBody;
import com.bytedance.im.core.proto.CreateConversationV2RequestBody;
import com.bytedance.im.core.proto.CreateConversationV2ResponseBody;
import com.bytedance.im.core.proto.GetMessagesByConversationRequestBody;
import com.bytedance.im.core.proto.GetMessagesByUserRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.MessagesResponseBody;
import com.bytedance.im.core.proto.NewMessageNotify;
import com.bytedance.im.core.proto.Participant;
import com.bytedance.im.core.proto.ParticipantsPage;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.ResponseBody;
import com.bytedance.im.core.proto.SendMessageRequestBody;
import com.bytedance.im.core.proto.SendMessageResponseBody;
import com.bytedance.im.core.proto.SetConversationSettingInfoRequestBody;
import com.bytedance.im.core.proto.StatusCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalIMServer implements Closeable {

    /**
     * Only a request line that starts with exactly "POST /v1/im/request " is answered; any other
     * path or method gets a 404 with an empty body, and no request is decoded.
     */
    public static final String HTTP_PATH = "/v1/im/request";
    /**
     * The fixed GUID of the websocket handshake in RFC 6455: it is appended to the client's
     * Sec-WebSocket-Key before SHA-1 hashing to form Sec-WebSocket-Accept.
     */
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * The ext key under which send stores the client's own message id, so the stored and pushed
     * message carries the id that the sender gave it.
     */
    private static final String CLIENT_MESSAGE_ID = "s:client_message_id";

    private final ServerSocket mServerSocket;
    /**
     * Token to uid, filled by addUser and read by handle for every request. A concurrent map lets
     * addUser run while handle holds the server lock.
     */
    private final Map<String, Long> mTokens = new ConcurrentHashMap<>();
    /** Each open websocket and the user whose requests it carries (0: none yet, or gone offline). */
    private final Map<Socket, Long> mWebSockets = new ConcurrentHashMap<>();
    /**
     * This map, mInboxes, mDeleted and both counters are plain collections and fields: they are
     * read and changed only inside the synchronized handle, or under the same lock in push.
     */
    private final Map<String, Conversation> mConversations = new HashMap<>();
    /** Each user's messages in the order they came: a pull by user reads on from its cursor. */
    private final Map<Long, List<MessageBody>> mInboxes = new HashMap<>();
    /** "uid:server message id" of the messages a user deleted. */
    private final Set<String> mDeleted = new HashSet<>();
    /**
     * Next short id for a new conversation; it goes up only when create actually makes one.
     */
    private long mNextShortId = 1;
    /**
     * Server message ids start at 1 and grow by one per sent message across all conversations.
     */
    private long mNextMessageId = 1;

    /**
     * One conversation's state. Messages are kept in send order, so a message's
     * index_in_conversation is its list position plus one; settings and clearedTo are per user and
     * only present for users who set them.
     */
    private static final class Conversation {
        final String id;
        final long shortId;
        final int type;
        final List<Long> members;
        final List<MessageBody> messages = new ArrayList<>();
        final Map<Long, ConversationSettingInfo> settings = new HashMap<>();
        /** Per user who deleted the conversation: its messages up to this index stay hidden. */
        final Map<Long, Long> clearedTo = new HashMap<>();

        Conversation(String id, long shortId, int type, List<Long> members) {
            this.id = id;
            this.shortId = shortId;
            this.type = type;
            this.members = members;
        }
    }

    /** Listens on 127.0.0.1 at port, or at a free port for 0. */
    public LocalIMServer(int port) throws IOException {
        // Backlog of 50 pending connections, bound to the loopback address, so only processes on
        // this device can connect.
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // The accept loop runs on a daemon thread, so an open server does not keep the JVM alive.
        Thread thread = new Thread(this::accept, "local-im-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** What the Dart side's "init" options take as httpHost. */
    public String getHttpHost() {
        // The port comes from the bound socket, so after new LocalIMServer(0) it is the free port
        // that was chosen.
        return "http://127.0.0.1:" + mServerSocket.getLocalPort();
    }

    public void addUser(long uid, String token) {
        // A later call with the same token replaces its uid; one uid may have several tokens.
        mTokens.put(token, uid);
    }

    @Override
    public void close() throws IOException {
        // Closing the server socket makes the blocked accept throw, which ends the accept loop;
        // closing each websocket makes its reader thread fail, and that thread's finally then
        // drops it from mWebSockets.
        mServerSocket.close();
        for (Socket socket : mWebSockets.keySet()) {
            socket.close();
        }
    }

    private void accept() {
        // Each connection gets its own daemon thread. An IOException from accept, as after close,
        // ends the loop.
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "local-im-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the request line and the headers up to the blank line, then either hands the
     * connection to the websocket loop or reads Content-Length bytes, answers that one request and
     * closes the connection.
     */
    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                // Header names are lowercased so the lookups below ignore case. A line with no
                // colon makes substring throw, which the catch below turns into a dropped
                // connection.
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // Checked after the header loop: when the stream ends before the first line, that loop
            // also stops at once on null.
            if (requestLine == null) {
                return;
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                webSocket(socket, in, out, headers.get("sec-websocket-key"));
                return;
            }
            // Without Content-Length the body is empty and readFully reads nothing.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            boolean found = requestLine.startsWith("POST " + HTTP_PATH + " ");
            List<MessageBody> toPush = new ArrayList<>();
            byte[] reply = found ? handle(body, null, toPush) : new byte[0];
            out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found")
                    + "\r\nContent-Type: application/x-protobuf\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
            // Runs after the reply is flushed, so the sender gets the answer to its send before
            // the new-message notifies go out.
            push(toPush);
        } catch (IOException | RuntimeException e) {
            // The peer went away or sent no HTTP; the connection ends.
        }
    }

    /**
     * Reads bytes up to LF, drops every CR and decodes them as ISO-8859-1, one char per byte:
     * "Host: x\r\n" gives "Host: x". It gives null when the stream ends before an LF, even if some
     * bytes came.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1.name());
    }

    /**
     * Answers the handshake with base64(SHA-1(key + GUID)) and then reads frames until a close
     * frame or a read error. Each binary frame is one request, answered on this socket.
     */
    private void webSocket(Socket socket, InputStream in, OutputStream out, String key) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        // Starts with uid 0, so push sends nothing to this socket until one of its requests
        // carries a valid token.
        mWebSockets.put(socket, 0L);
        try {
            DataInputStream frames = new DataInputStream(in);
            while (true) {
                // Only the low four bits, the opcode, are kept; the FIN and RSV bits are dropped.
                int opcode = frames.readUnsignedByte() & 0x0f;
                int second = frames.readUnsignedByte();
                // A 7-bit length, where 126 means the next 2 bytes hold it and 127 the next 8.
                // Example: a masked 300-byte frame has second byte 0xFE, then 0x01 0x2C.
                long length = second & 0x7f;
                if (length == 126) {
                    length = frames.readUnsignedShort();
                } else if (length == 127) {
                    length = frames.readLong();
                }
                // The mask stays all zeros when the mask bit is clear, so the XOR below leaves
                // unmasked data as it is.
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    frames.readFully(mask);
                }
                byte[] data = new byte[(int) length];
                frames.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                // A close frame is answered with an empty close frame and ends the loop. A ping is
                // answered by a pong with the same data. Other opcodes, such as text or pong, are
                // read and ignored.
                if (opcode == 0x8) {
                    sendFrame(socket, 0x8, new byte[0]);
                    return;
                } else if (opcode == 0x9) {
                    sendFrame(socket, 0xA, data);
                } else if (opcode == 0x2) {
                    // The frame is [name length byte][method name in UTF-8][Request bytes]; the
                    // reply is framed with the same name. Example: "pb" arrives as 0x02 'p' 'b'
                    // followed by the payload.
                    int n = data[0];
                    String method = new String(data, 1, n, StandardCharsets.UTF_8);
                    List<MessageBody> toPush = new ArrayList<>();
                    sendFrame(socket, 0x2, frame(method, handle(Arrays.copyOfRange(data, 1 + n, data.length), socket, toPush)));
                    push(toPush);
                }
            }
        } finally {
            // Runs on every exit, so push stops targeting this socket; serve's try-with-resources
            // then closes it.
            mWebSockets.remove(socket);
        }
    }

    /**
     * Lays out [1 byte name length][name][payload]: "pb" with a 10-byte payload gives 13 bytes
     * starting with 0x02.
     */
    private static byte[] frame(String method, byte[] payload) {
        byte[] name = method.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[1 + name.length + payload.length];
        frame[0] = (byte) name.length;
        System.arraycopy(name, 0, frame, 1, name.length);
        System.arraycopy(payload, 0, frame, 1 + name.length, payload.length);
        return frame;
    }

    /**
     * Writes one final (FIN set), unmasked server frame. The lock on the socket keeps a push from
     * another connection's thread from interleaving its bytes with this connection's own replies.
     */
    private static void sendFrame(Socket socket, int opcode, byte[] data) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            // Payloads under 126 bytes give their length in the second byte. Up to 65535 bytes use
            // 126 plus 2 big-endian bytes (200 bytes: 0x82, 126, 0x00, 0xC8 for a binary frame).
            // Longer ones use 127 plus 8 big-endian bytes.
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length & 0xff);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    out.write((int) ((long) data.length >> shift) & 0xff);
                }
            }
            out.write(data);
            out.flush();
        }
    }

    /** New messages, after their send was answered, each to the websockets of its conversation's members. */
    private void push(List<MessageBody> messages) {
        for (MessageBody message : messages) {
            List<Long> members;
            // Members are read under the server lock because mConversations is a plain HashMap;
            // the frames are written outside it.
            synchronized (this) {
                members = mConversations.get(message.conversation_id).members;
            }
            // The notify is built once per message with cmd NEW_MSG_NOTIFY and no sequence id,
            // since it answers no request.
            byte[] notify = frame("pb", new Response.Builder().cmd(IMCMD.NEW_MSG_NOTIFY.getValue()).inbox_type(0)
                    .status_code(StatusCode.OK.getValue()).body(new ResponseBody.Builder().new_message_notify(
                            new NewMessageNotify.Builder().message(message).build()).build()).build().encode());
            // Goes to every open websocket whose current user is a member, the sender's own
            // sockets included. The concurrent map's iteration tolerates sockets being added or
            // removed meanwhile.
            for (Map.Entry<Socket, Long> entry : mWebSockets.entrySet()) {
                if (members.contains(entry.getValue())) {
                    try {
                        sendFrame(entry.getKey(), 0x2, notify);
                    } catch (IOException e) {
                        // That client is gone; its next pull brings the message.
                    }
                }
            }
        }
    }

    /**
     * Synchronized, so requests from all connections are handled one at a time against the shared
     * state. An undecodable payload gets INVALID_REQUEST without cmd or sequence id; an unknown
     * token gets INVALID_TOKEN; an unknown cmd gets INVALID_CMD; any RuntimeException from answer
     * gets INVALID_REQUEST with its text.
     */
    private synchronized byte[] handle(byte[] payload, Socket webSocket, List<MessageBody> toPush) {
        Request request;
        try {
            request = Request.ADAPTER.decode(payload);
        } catch (IOException e) {
            return new Response.Builder().status_code(StatusCode.INVALID_REQUEST.getValue()).error_desc(e.toString())
                    .build().encode();
        }
        // Echoes cmd, sequence_id and inbox_type, so the client can match the answer to its
        // request.
        Response.Builder response = new Response.Builder().cmd(request.cmd).sequence_id(request.sequence_id)
                .inbox_type(request.inbox_type).status_code(StatusCode.OK.getValue());
        Long uid = request.token == null ? null : mTokens.get(request.token);
        if (uid == null) {
            return response.status_code(StatusCode.INVALID_TOKEN.getValue()).error_desc("invalid token").build().encode();
        }
        if (webSocket != null) {
            // Binds the websocket to the user of its latest valid request. This runs before
            // answer, so a SEND_OFFLINE resets the binding to 0 afterwards.
            mWebSockets.put(webSocket, uid);
        }
        IMCMD cmd = request.cmd == null ? null : IMCMD.fromValue(request.cmd);
        if (cmd == null) {
            return response.status_code(StatusCode.INVALID_CMD.getValue()).build().encode();
        }
        try {
            ResponseBody body = answer(cmd, uid, request.body, webSocket, toPush);
            return response.body(body).build().encode();
        } catch (RuntimeException e) {
            return response.status_code(StatusCode.INVALID_REQUEST.getValue()).error_desc(e.toString()).build().encode();
        }
    }

    /**
     * Handles one decoded command for an authenticated user. Commands that only change state
     * return null as the body.
     */
    private ResponseBody answer(IMCMD cmd, long uid, RequestBody body, Socket webSocket, List<MessageBody> toPush) {
        ResponseBody.Builder out = new ResponseBody.Builder();
        switch (cmd) {
            case SEND_MESSAGE:
                // Both callers pass a fresh, empty toPush, so the message just added is at index
                // 0.
                toPush.add(send(uid, body.send_message_body));
                return out.send_message_body(new SendMessageResponseBody.Builder().server_message_id(toPush.get(0).server_message_id)
                        .status(0).client_message_id(body.send_message_body.client_message_id).build()).build();
            case GET_MESSAGES_BY_USER:
                return out.get_messages_by_user_body(pull(uid, body.get_messages_by_user_body, false)).build();
            case GET_MESSAGES_BY_USER_INIT:
                return out.get_messages_by_user_init_body(pull(uid, body.get_messages_by_user_init_body, true)).build();
            case GET_MESSAGES_BY_CONVERSATION:
                return out.get_messages_by_conversation_body(history(uid, body.get_messages_by_conversation_body)).build();
            case CREATE_CONVERSATION_V2:
                return out.create_conversation_v2_body(create(uid, body.create_conversation_v2_body)).build();
            case GET_CONVERSATION_INFO_V2:
                return out.get_conversation_info_v2_body(
                        info(conversation(body.get_conversation_info_v2_body.conversation_id, uid), uid)).build();
            case GET_CONVERSATION_INFO_LIST_V2:
                List<ConversationInfoV2> infos = new ArrayList<>();
                // Every listed conversation must belong to the user; a single unknown one fails
                // the whole request with INVALID_REQUEST.
                for (ConversationRequestBody one : body.get_conversation_info_list_v2_body.conversations) {
                    infos.add(info(conversation(one.conversation_id, uid), uid));
                }
                return out.get_conversation_info_list_v2_body(new ConversationsResponseBody.Builder()
                        .conversations(infos).has_more(false).build()).build();
            case SET_CONVERSATION_SETTING_INFO:
                return out.set_conversation_setting_info_body(setting(uid, body.set_conversation_setting_info_body)).build();
            case MARK_CONVERSATION_DELETE:
                // Hides the conversation's messages up to last_message_index for this user only.
                // Without an index, every current message is hidden: with 5 messages, clearedTo
                // becomes 5 and only index 6 onward shows.
                Conversation deleted = conversation(body.delete_conversation_body.conversation_id, uid);
                Long last = body.delete_conversation_body.last_message_index;
                deleted.clearedTo.put(uid, last == null ? deleted.messages.size() : last);
                return null;
            case DELETE_MESSAGE:
                // Only membership is checked; the message id is recorded for this user without
                // checking that such a message exists.
                conversation(body.delete_message_body.conversation_id, uid);
                mDeleted.add(uid + ":" + body.delete_message_body.message_id);
                return null;
            case SEND_OFFLINE:
                if (webSocket != null) {
                    // Unbinds the websocket so push skips it until its next request with a valid
                    // token binds it again.
                    mWebSockets.put(webSocket, 0L);
                }
                return null;
            case MARK_CONVERSATION_READ_V3:
                // Only membership is checked; nothing about reading is stored.
                conversation(body.mark_conversation_read_body.conversation_id, uid);
                return null;
            case SEND_ONLINE:
            case REPORT_CLIENT_CURSOR:
                return null;
            default:
                // Any other command is turned by handle into INVALID_REQUEST.
                throw new IllegalArgumentException("command not served: " + cmd);
        }
    }

    /**
     * Every per-conversation command goes through this lookup: an unknown id, or a conversation
     * the user is not in, throws, and handle answers INVALID_REQUEST.
     */
    private Conversation conversation(String id, long uid) {
        Conversation conversation = mConversations.get(id);
        if (conversation == null || !conversation.members.contains(uid)) {
            throw new IllegalArgumentException("no conversation " + id + " of user " + uid);
        }
        return conversation;
    }

    private boolean visible(long uid, Conversation conversation, MessageBody message) {
        // Indexes start at 1 and clearedTo defaults to 0, so without a delete every message not
        // deleted one by one is shown.
        return message.index_in_conversation > conversation.clearedTo.getOrDefault(uid, 0L)
                && !mDeleted.contains(uid + ":" + message.server_message_id);
    }

    private MessageBody send(long uid, SendMessageRequestBody request) {
        Conversation conversation = conversation(request.conversation_id, uid);
        // The request's ext is copied into a new map before the client message id is added.
        Map<String, String> ext = new HashMap<>(request.ext);
        ext.put(CLIENT_MESSAGE_ID, request.client_message_id);
        // The index is size + 1, so the first message gets 1; create_time is in milliseconds.
        MessageBody message = new MessageBody.Builder().conversation_id(conversation.id)
                .conversation_type(conversation.type).conversation_short_id(conversation.shortId)
                .server_message_id(mNextMessageId++).index_in_conversation(conversation.messages.size() + 1L)
                .message_type(request.message_type).content(request.content).ext(ext).sender(uid)
                .create_time(System.currentTimeMillis()).status(0).build();
        conversation.messages.add(message);
        // Every member's inbox gets the message, the sender's included, so the sender's own pull
        // returns it too.
        for (Long member : conversation.members) {
            mInboxes.computeIfAbsent(member, k -> new ArrayList<>()).add(message);
        }
        return message;
    }

    /**
     * The user's messages from the cursor on; an init (from 0) also brings the conversations that the
     * user has not deleted, or that have messages since.
     */
    private MessagesResponseBody pull(long uid, GetMessagesByUserRequestBody request, boolean init) {
        // The cursor is a position in the user's inbox list, clamped to its size. Example: inbox
        // of 10, cursor 4, limit 3 gives from 4 and to 7, next_cursor 7, has_more true. Hidden
        // messages still move the cursor on. A user with no inbox gets from = to = 0.
        List<MessageBody> inbox = mInboxes.getOrDefault(uid, new ArrayList<>());
        int from = (int) Math.min(request.cursor == null ? 0 : request.cursor, inbox.size());
        int to = request.limit == null ? inbox.size() : (int) Math.min(inbox.size(), from + request.limit);
        List<MessageBody> messages = new ArrayList<>();
        Set<String> withMessages = new TreeSet<>();
        for (MessageBody message : inbox.subList(from, to)) {
            if (visible(uid, mConversations.get(message.conversation_id), message)) {
                messages.add(message);
                withMessages.add(message.conversation_id);
            }
        }
        List<ConversationInfoV2> conversations = new ArrayList<>();
        if (init) {
            // On init, lists each conversation of the user that the user never deleted, or that
            // has a visible message in this page. Their order follows the HashMap's iteration,
            // which is not defined.
            for (Conversation conversation : mConversations.values()) {
                if (conversation.members.contains(uid) && (!conversation.clearedTo.containsKey(uid)
                        || withMessages.contains(conversation.id))) {
                    conversations.add(info(conversation, uid));
                }
            }
        }
        return new MessagesResponseBody.Builder().messages(messages).conversations(conversations)
                .next_cursor((long) to).has_more(to < inbox.size()).per_user_cursor((long) to).build();
    }

    /** Up to limit messages before the anchor index (0: the newest), oldest first. */
    private MessagesResponseBody history(long uid, GetMessagesByConversationRequestBody request) {
        Conversation conversation = conversation(request.conversation_id, uid);
        // An anchor of 0 or null means no upper bound. Example: visible indexes 1 to 8, anchor 6,
        // limit 2: before holds 1 to 5, from is 3, the answer is 4 and 5 with has_more true.
        long anchor = request.anchor_index == null || request.anchor_index == 0 ? Long.MAX_VALUE : request.anchor_index;
        List<MessageBody> before = new ArrayList<>();
        for (MessageBody message : conversation.messages) {
            if (message.index_in_conversation < anchor && visible(uid, conversation, message)) {
                before.add(message);
            }
        }
        int from = request.limit == null ? 0 : (int) Math.max(0, before.size() - request.limit);
        // The sublist is copied so the response does not keep a view of before.
        return new MessagesResponseBody.Builder().messages(new ArrayList<>(before.subList(from, before.size())))
                .has_more(from > 0).build();
    }

    /** A single chat of two users is "0:1:lower uid:higher uid" and made once; others get a new id. */
    private CreateConversationV2ResponseBody create(long uid, CreateConversationV2RequestBody request) {
        // Participants are sorted and duplicates dropped, and the creator is put first if missing.
        // Example: user 7 with participants [9, 7, 9] gives members [7, 9] and id "0:1:7:9".
        List<Long> members = new ArrayList<>(new TreeSet<>(request.participants));
        if (!members.contains(uid)) {
            members.add(0, uid);
        }
        int type = request.conversation_type;
        // The short id is taken before the lookup but the counter advances only when a
        // conversation is made, so creating an existing one-to-one chat again returns it with its
        // first short id.
        long shortId = mNextShortId;
        String id = type == 1 && members.size() == 2 ? "0:1:" + members.get(0) + ":" + members.get(1) : "0:" + type + ":" + shortId;
        Conversation conversation = mConversations.get(id);
        if (conversation == null) {
            mNextShortId++;
            conversation = new Conversation(id, shortId, type, members);
            mConversations.put(id, conversation);
        }
        return new CreateConversationV2ResponseBody.Builder().conversation(info(conversation, uid))
                .status(ConversationOperationStatus.OP_SUCCEED.getValue()).build();
    }

    /** The user's own settings of the conversation: those given change, the version goes up. */
    private ConversationInfoV2 setting(long uid, SetConversationSettingInfoRequestBody request) {
        Conversation conversation = conversation(request.conversation_id, uid);
        // Starts from the current settings, which info defaults to zeros with version 0. Null
        // fields keep their old values. Example: a first call with mute 1 gives version 1, mute 1,
        // stick_on_top 0 and favorite 0. Other members' settings are untouched.
        ConversationSettingInfo old = info(conversation, uid).settings_info;
        conversation.settings.put(uid, old.newBuilder().setting_version(old.setting_version + 1)
                .stick_on_top(request.stick_on_top == null ? old.stick_on_top : request.stick_on_top)
                .mute(request.mute == null ? old.mute : request.mute)
                .favorite(request.favorite == null ? old.favorite : request.favorite).build());
        return info(conversation, uid);
    }

    private ConversationInfoV2 info(Conversation conversation, long uid) {
        List<Participant> participants = new ArrayList<>();
        // Participants come in member order, with sort_order as the position: members [7, 9] give
        // 7 at 0 and 9 at 1.
        for (int i = 0; i < conversation.members.size(); i++) {
            participants.add(new Participant.Builder().user_id(conversation.members.get(i)).sort_order((long) i).build());
        }
        ConversationSettingInfo settings = conversation.settings.get(uid);
        // A user who never changed a setting gets all zeros with version 0; nothing is stored
        // until setting runs.
        if (settings == null) {
            settings = new ConversationSettingInfo.Builder().conversation_id(conversation.id).setting_version(0L)
                    .stick_on_top(0).mute(0).favorite(0).build();
        }
        return new ConversationInfoV2.Builder().conversation_id(conversation.id)
                .conversation_short_id(conversation.shortId).conversation_type(conversation.type)
                .first_page_participants(new ParticipantsPage.Builder().participants(participants).has_more(false).build())
                .participants_count(conversation.members.size()).is_participant(true).status(0)
                .settings_info(settings).build();
    }
}
