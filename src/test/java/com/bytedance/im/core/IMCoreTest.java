/*
 * Tests IM operations end to end, driving IMClient, the models and IMHandlerCenter against a
 * TestServerBridge built for the test's uid. As used here, that bridge replies to each command
 * from a function registered with answer, keeps the latest request per command for last, delivers
 * notifications with push and makes a command fail with fail. Each test registers its replies,
 * starts an operation, waits with await, then checks the rows in the DAOs and the requests the
 * server received. Before every test, setUp initialises the client, installs the bridge and logs
 * in with a fresh uid.
 */
package com.bytedance.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMOptions;
import com.bytedance.im.core.client.IStrangerHandler;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.utils.SPUtils;
import com.bytedance.im.core.model.Attachment;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.ConversationModel;
import com.bytedance.im.core.model.GetMediaUrlInfo;
import com.bytedance.im.core.model.IMError;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.MessageModel;
import com.bytedance.im.core.model.StrangerModel;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.ConversationSettingInfo;
import com.bytedance.im.core.proto.ConversationsResponseBody;
import com.bytedance.im.core.proto.CreateConversationV2ResponseBody;
import com.bytedance.im.core.proto.GetMediaUrlsResponseBody;
import com.bytedance.im.core.proto.GetStrangerConversationListResponseBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.MessagesResponseBody;
import com.bytedance.im.core.proto.NewMessageNotify;
import com.bytedance.im.core.proto.Participant;
import com.bytedance.im.core.proto.ParticipantsPage;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.ResponseBody;
import com.bytedance.im.core.proto.SendMessageResponseBody;
import com.bytedance.im.core.proto.StatusCode;
import com.bytedance.im.core.proto.StrangerConversation;
import com.bytedance.ttim.MessageObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IM jobs through IMClient, IMHandlerCenter and the models, against a server that answers. */
@RunWith(RobolectricTestRunner.class)
public class IMCoreTest {

    /**
     * Static, so it advances across every test this class runs in the same JVM: the first test
     * runs as uid 1000, the next as 1001.
     */
    private static long sNextUid = 1000;
    private long me;
    /**
     * A new bridge per test, so replies and recorded requests never carry over from the previous
     * test.
     */
    private TestServerBridge server;

    @Before
    public void setUp() {
        // A new uid per test gives each test a database of its own.
        me = sNextUid++;
        IMOptions options = new IMOptions();
        // The host goes into the options before init reads them.
        options.httpHost = "http://im.test";
        IMClient.inst().init(RuntimeEnvironment.getApplication(), options);
        server = new TestServerBridge(me);
        // The bridge is installed before login, so login runs against this test's server and uid.
        IMClient.inst().setBridge(server.bridge());
        IMClient.inst().login();
    }

    @Test
    public void aSentMessageIsStoredAsSendingAndThenAsSentWithTheServerId() throws Exception {
        // The conversation is put in the store and the list model directly, so sending needs no
        // create request first.
        Conversation conversation = loaded(info("0:1:7:" + me, 11));
        List<Integer> statusOnTheWay = new ArrayList<>();
        // The reply function runs while the request is at the server, so it reads the stored row
        // after the message is saved and before the reply is applied; the test expects SENDING at
        // that point.
        server.answer(IMCMD.SEND_MESSAGE, r -> {
            statusOnTheWay.add(IMMsgDao.inst().getMessage(r.body.send_message_body.client_message_id).getMsgStatus());
            // Server id 900 must end up as the stored message's msgId.
            return new ResponseBody.Builder().send_message_body(new SendMessageResponseBody.Builder()
                    .server_message_id(900L).status(0).build()).build();
        });
        List<Integer> sendCodes = new ArrayList<>();
        MessageModel model = new MessageModel(conversation.getConversationId());
        // The observer collects every send code the model reports, so the final check also proves
        // it fired exactly once.
        model.register(new MessageObserver() {
            @Override
            public void onSendMessage(int code, Message message) {
                sendCodes.add(code);
            }
        });
        Message message = new Message.Builder().conversation(conversation).msgType(10001)
                .content("{\"text\":\"hi\"}").build();
        AtomicReference<Message> sent = new AtomicReference<>();

        // A null error reference makes any failure throw an AssertionError instead of being
        // stored.
        MessageModel.sendMessage(message, listener(sent, null));
        await(() -> sent.get() != null);
        // Unregistering stops any further callbacks from adding to sendCodes before the checks
        // run.
        model.unregister();
        assertEquals(Arrays.asList(IMEnum.SendMsgStatus.SENDING), statusOnTheWay);
        assertEquals("{\"text\":\"hi\"}", server.last(IMCMD.SEND_MESSAGE).body.send_message_body.content);
        Message stored = IMMsgDao.inst().getMessage(message.getUuid());
        assertEquals(900, stored.getMsgId());
        assertEquals(IMEnum.SendMsgStatus.SUCCESS, stored.getMsgStatus());
        assertEquals(Arrays.asList(IMEnum.StatusCode.OK), sendCodes);
    }

    @Test
    public void aPushedMessageOfAnUnknownConversationMakesItAndFetchesItsInfo() throws Exception {
        String id = "0:1:7:" + me;
        // The reply carries participants_count 2, which no other source gives, so a member count
        // of 2 proves the info fetch was applied.
        server.answer(IMCMD.GET_CONVERSATION_INFO_LIST_V2, r -> new ResponseBody.Builder()
                .get_conversation_info_list_v2_body(new ConversationsResponseBody.Builder().conversations(
                        Collections.singletonList(info(id, 11).newBuilder().participants_count(2).build())).build()).build());
        List<Message> got = new ArrayList<>();
        MessageModel model = new MessageModel(id);
        model.register(new MessageObserver() {
            @Override
            public void onGetMessage(List<Message> list) {
                got.addAll(list);
            }
        });

        // The pushed message (index 1, sender 7, uuid m1) belongs to a conversation that nothing
        // has stored yet.
        server.push(IMCMD.NEW_MSG_NOTIFY, new ResponseBody.Builder().new_message_notify(new NewMessageNotify.Builder()
                .message(message(id, 11, 1, 7, "m1")).build()).build());
        // Waiting only for the conversation to exist could end before the info reply arrives, so
        // the wait also requires the member count from that reply.
        await(() -> ConversationListModel.inst().getConversation(id) != null
                && ConversationListModel.inst().getConversation(id).getMemberCount() == 2);
        model.unregister();
        assertEquals(id, server.last(IMCMD.GET_CONVERSATION_INFO_LIST_V2).body.get_conversation_info_list_v2_body
                .conversations.get(0).conversation_id);
        Conversation stored = IMConversationDao.inst().getConversation(id);
        // The single pushed message from the other user gives an unread count of one.
        assertEquals(1, stored.getUnreadCount());
        assertEquals("m1", stored.getLastMessage().getUuid());
        assertEquals(2, stored.getMemberCount());
        assertEquals("m1", got.get(0).getUuid());
    }

    @Test
    public void theFirstPullInitialisesTheInboxAndLaterPullsStartAtTheCursor() throws Exception {
        String id = "0:1:7:" + me;
        // The first-pull reply sets the per-user cursor to 10 and gives the conversation with m1
        // at index 1.
        server.answer(IMCMD.GET_MESSAGES_BY_USER_INIT, r -> new ResponseBody.Builder().get_messages_by_user_init_body(
                new MessagesResponseBody.Builder().conversations(Collections.singletonList(info(id, 11)))
                        .messages(Collections.singletonList(message(id, 11, 1, 7, "m1")))
                        .has_more(false).per_user_cursor(10L).build()).build());
        // The later-pull reply moves the cursor to 11 and adds m2 at index 2.
        server.answer(IMCMD.GET_MESSAGES_BY_USER, r -> new ResponseBody.Builder().get_messages_by_user_body(
                new MessagesResponseBody.Builder().messages(Collections.singletonList(message(id, 11, 2, 7, "m2")))
                        .next_cursor(11L).has_more(false).build()).build());

        // On this first sync the INIT command answers; the asserts that follow read the inited
        // flag and cursor for the same argument 0.
        IMClient.inst().syncMsgByUser(IMEnum.PullMsgReason.NET);
        await(() -> ConversationListModel.inst().getConversation(id) != null);
        assertTrue(IMClient.inst().isInited(0));
        assertEquals(10, SPUtils.get().getCursor(0));
        assertEquals(1, IMConversationDao.inst().getConversation(id).getUnreadCount());

        // The second sync must use GET_MESSAGES_BY_USER starting at cursor 10, after which the
        // cursor becomes 11 and unread rises from 1 to 2.
        IMClient.inst().syncMsgByUser(IMEnum.PullMsgReason.NET);
        await(() -> SPUtils.get().getCursor(0) == 11
                && ConversationListModel.inst().getConversation(id).getUnreadCount() == 2);
        assertEquals(10L, (long) server.last(IMCMD.GET_MESSAGES_BY_USER).body.get_messages_by_user_body.cursor);
        assertEquals("m2", IMConversationDao.inst().getConversation(id).getLastMessage().getUuid());
    }

    @Test
    public void aSingleConversationIsCreatedSetUpReadLoadedAndDeleted() throws Exception {
        long other = 7;
        String id = "0:1:" + other + ":" + me;
        // Server-side state shared by the setting replies: each request changes only the field it
        // carries (the null checks), and every reply echoes both, so after stickTop then mute the
        // reply holds stick 1 and mute 1.
        int[] settings = new int[2];
        server.answer(IMCMD.CREATE_CONVERSATION_V2, r -> new ResponseBody.Builder().create_conversation_v2_body(
                new CreateConversationV2ResponseBody.Builder().status(0).conversation(info(id, 11)).build()).build());
        server.answer(IMCMD.SET_CONVERSATION_SETTING_INFO, r -> {
            if (r.body.set_conversation_setting_info_body.stick_on_top != null) {
                settings[0] = r.body.set_conversation_setting_info_body.stick_on_top;
            }
            if (r.body.set_conversation_setting_info_body.mute != null) {
                settings[1] = r.body.set_conversation_setting_info_body.mute;
            }
            return new ResponseBody.Builder().set_conversation_setting_info_body(info(id, 11).newBuilder()
                    .settings_info(new ConversationSettingInfo.Builder().stick_on_top(settings[0]).mute(settings[1])
                            .build()).build()).build();
        });
        // The history reply returns m1 at index 1, older than the m2 pushed later.
        server.answer(IMCMD.GET_MESSAGES_BY_CONVERSATION, r -> new ResponseBody.Builder().get_messages_by_conversation_body(
                new MessagesResponseBody.Builder().messages(Collections.singletonList(message(id, 11, 1, other, "m1")))
                        .build()).build());
        // Three participants, including uid 8, where the conversation info lists only two.
        server.answer(IMCMD.GET_CONVERSATION_PARTICIPANTS, r -> new ResponseBody.Builder().get_conversation_participants_body(
                new ParticipantsPage.Builder().participants(Arrays.asList(participant(me), participant(other),
                        participant(8))).build()).build());
        AtomicReference<Conversation> created = new AtomicReference<>();
        // The conversation id comes back from the create reply, which must match the one built
        // from the two uids.
        ConversationListModel.inst().createSingleConversation(other, listener(created, null));
        await(() -> created.get() != null);
        assertEquals(id, created.get().getConversationId());

        ConversationModel model = new ConversationModel(id);
        AtomicReference<Conversation> top = new AtomicReference<>();
        // Each setting call is awaited before the next, so the settings array sees stickTop first
        // and mute's reply keeps both flags set.
        model.stickTop(true, listener(top, null));
        await(() -> top.get() != null);
        AtomicReference<Conversation> muted = new AtomicReference<>();
        model.mute(true, listener(muted, null));
        await(() -> muted.get() != null);
        assertTrue(IMConversationDao.inst().getConversation(id).getSettingInfo().isStickTop());
        assertTrue(IMConversationDao.inst().getConversation(id).getSettingInfo().isMute());

        // A message from the other user pushed after creation gives the one unread awaited below.
        server.push(IMCMD.NEW_MSG_NOTIFY, new ResponseBody.Builder().new_message_notify(new NewMessageNotify.Builder()
                .message(message(id, 11, 2, other, "m2")).build()).build());
        await(() -> ConversationListModel.inst().getConversation(id).getUnreadCount() == 1);
        // The read request carries index 2, the index of m2, the latest message.
        ConversationListModel.inst().markConversationRead(id);
        await(() -> server.last(IMCMD.MARK_CONVERSATION_READ_V3) != null);
        assertEquals(2L, (long) server.last(IMCMD.MARK_CONVERSATION_READ_V3).body.mark_conversation_read_body.read_message_index);
        assertEquals(0, IMConversationDao.inst().getConversation(id).getUnreadCount());

        List<Message> older = new ArrayList<>();
        MessageModel messages = new MessageModel(id);
        messages.register(new MessageObserver() {
            @Override
            public void onLoadMore(List<Message> list) {
                older.addAll(list);
            }
        });
        // At this point m2 is the only stored message, so the request anchors at its index 2 and
        // the reply delivers m1 through onLoadMore.
        IMHandlerCenter.inst().loadHistoryMessage(id);
        await(() -> !older.isEmpty());
        messages.unregister();
        assertEquals(2L, (long) server.last(IMCMD.GET_MESSAGES_BY_CONVERSATION).body.get_messages_by_conversation_body.anchor_index);
        assertEquals("m1", older.get(0).getUuid());
        // Loading an older message leaves m2 as the conversation's last message.
        assertEquals("m2", IMConversationDao.inst().getConversation(id).getLastMessage().getUuid());

        AtomicReference<List<Member>> members = new AtomicReference<>();
        // The reload stores all three participants and sets the member count from them.
        model.reloadMemberList(listener(members, null));
        await(() -> members.get() != null);
        assertEquals(3, IMConversationMemberDao.inst().getMemberList(id).size());
        assertEquals(3, IMConversationDao.inst().getConversation(id).getMemberCount());

        AtomicReference<String> deleted = new AtomicReference<>();
        // Deletion sends short id 11 and removes the conversation from both the store and the list
        // model.
        ConversationListModel.inst().deleteConversation(id, listener(deleted, null));
        await(() -> deleted.get() != null);
        assertEquals(11L, (long) server.last(IMCMD.MARK_CONVERSATION_DELETE).body.delete_conversation_body.conversation_short_id);
        assertNull(IMConversationDao.inst().getConversation(id));
        assertNull(ConversationListModel.inst().getConversation(id));
    }

    @Test
    public void theStrangerInboxListsMarksReadAndDeletes() throws Exception {
        // An array, so the reply function reads the current total on each request: 3 for the first
        // page, 1 after marking read.
        int[] total = {3};
        server.answer(IMCMD.GET_STRANGER_CONVERSATION_LIST, r -> new ResponseBody.Builder()
                .get_stranger_conversation_list_body(new GetStrangerConversationListResponseBody.Builder()
                        .conversations(Arrays.asList(stranger("s1", 71), stranger("s2", 72)))
                        .total_unread_count(total[0]).has_more(false).build()).build());
        List<String> events = new ArrayList<>();
        // Only init, delete and total-unread events are recorded; the order of the list is checked
        // at the end.
        IStrangerHandler handler = new IStrangerHandler() {
            public void onInitConversation(List<Conversation> list) {
                events.add("init " + list.size());
            }
            public void onAppendConversation(List<Conversation> list) {
            }
            public void onLoadConversationFail(boolean firstPage) {
            }
            public void onDeleteConversation(String conversationId) {
                events.add("delete " + conversationId);
            }
            public void onDeleteMessage(Conversation conversation, Message message) {
            }
            public void onTotalUnreadRefresh(int count) {
                events.add("unread " + count);
            }
            public void onNewMessage(Message message) {
            }
        };
        StrangerModel.inst().bindHandler(handler);

        // Asks for the first page of 20 from cursor 0; the reply holds two conversations, each
        // with 2 unread.
        StrangerModel.inst().initConversationList(0, 20);
        await(() -> events.contains("init 2"));
        assertEquals(2, StrangerModel.inst().getConversation("s1").getUnreadCount());
        // Lowered before markRead, so the list refresh that follows the mark reports a total of 1.
        total[0] = 1;
        AtomicReference<String> read = new AtomicReference<>();
        StrangerModel.inst().markRead("s1", listener(read, null));
        await(() -> events.contains("unread 1"));
        assertEquals(71L, (long) server.last(IMCMD.MARK_STRANGER_CONVERSATION_READ).body
                .mark_stranger_conversation_read_body.conversation_short_id);
        // The refresh after it asks for the first page.
        Request refresh = server.last(IMCMD.GET_STRANGER_CONVERSATION_LIST);
        assertEquals(0L, (long) refresh.body.get_stranger_conversation_list_body.cursor);
        assertEquals(20L, (long) refresh.body.get_stranger_conversation_list_body.count);

        AtomicReference<String> deleted = new AtomicReference<>();
        StrangerModel.inst().deleteConversation("s2", listener(deleted, null));
        await(() -> deleted.get() != null);
        StrangerModel.inst().unbindHandler(handler);
        assertEquals(72L, (long) server.last(IMCMD.DELETE_STRANGER_CONVERSATION).body
                .delete_stranger_conversation_body.conversation_short_id);
        // The total from the first page is reported before the list itself, hence "unread 3"
        // precedes "init 2".
        assertEquals(Arrays.asList("unread 3", "init 2", "unread 1", "delete s2"), events);
        assertNull(StrangerModel.inst().getConversation("s2"));
    }

    @Test
    public void aRefusedSettingReachesTheListenerAndChangesNothing() throws Exception {
        String id = "0:1:7:" + me;
        loaded(info(id, 11));
        // Every setting request now gets an INVALID_REQUEST status instead of a reply.
        server.fail(IMCMD.SET_CONVERSATION_SETTING_INFO, StatusCode.INVALID_REQUEST);
        AtomicReference<IMError> error = new AtomicReference<>();
        // An error reference is given, so the failure is stored rather than thrown; the result
        // reference is never read.
        new ConversationModel(id).stickTop(true, listener(new AtomicReference<Conversation>(), error));
        await(() -> error.get() != null);
        assertEquals(IMEnum.StatusCode.INVALID_REQUEST, error.get().getCode());
        // loaded gave the conversation a default setting object, and the refused request leaves it
        // unpinned.
        assertFalse(IMConversationDao.inst().getConversation(id).getSettingInfo().isStickTop());
    }

    @Test
    public void deletingAMessageThatIsNotTheLastSucceeds() throws Exception {
        String id = "0:1:7:" + me;
        loaded(info(id, 11));
        // Created at 1000 against 2000 for "b", so "a" is not the conversation's last message.
        Message first = stored(id, "a", 1000);
        stored(id, "b", 2000);
        AtomicReference<Message> deleted = new AtomicReference<>();
        IMHandlerCenter.inst().deleteMsg(first, true, listener(deleted, null));
        await(() -> deleted.get() != null);
        assertNull(IMMsgDao.inst().getMessage("a"));
    }

    @Test
    public void recallingAMessageOfAnUnloadedConversationFails() throws Exception {
        // The message's conversation is never loaded, which gives the recall error
        // IM_LOCAL_CONVERSATION_NOT_EXIST.
        Message message = stored("0:1:7:" + me, "a", 1000);
        message.setMsgId(5);
        message.setSender(me);
        AtomicReference<IMError> error = new AtomicReference<>();
        IMHandlerCenter.inst().recallMsg(message, listener(new AtomicReference<Message>(), error));
        await(() -> error.get() != null);
        assertEquals(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST, error.get().getCode());
    }

    @Test
    public void aMediaUrlOfAnUnknownTypeIsEmpty() throws Exception {
        // The reply echoes the requested uri together with media type 99, the type the test asks
        // for.
        server.answer(IMCMD.GET_MEDIA_URLS, r -> new ResponseBody.Builder().get_media_urls_body(
                new GetMediaUrlsResponseBody.Builder().uri(r.body.get_media_urls_body.uri).media_type(99).build()).build());
        Attachment attachment = new Attachment();
        attachment.setUri("tos/1");
        AtomicReference<GetMediaUrlInfo> info = new AtomicReference<>();
        IMHandlerCenter.inst().getMediaUrl(99, attachment, listener(info, null));
        await(() -> info.get() != null);
        // The remote url is set to an empty string while the status still reports success.
        assertEquals("", attachment.getRemoteUrl());
        assertEquals(IMEnum.AttachmentStatus.GET_URL_SUCCESS, attachment.getStatus());
    }

    /**
     * Stores a conversation and tells the list model, so both the DAO and the model find it
     * without a server call; the default setting object keeps getSettingInfo non-null.
     */
    private Conversation loaded(ConversationInfoV2 info) {
        Conversation conversation = new Conversation();
        conversation.setConversationId(info.conversation_id);
        conversation.setConversationShortId(info.conversation_short_id);
        conversation.setConversationType(info.conversation_type);
        conversation.setSettingInfo(new com.bytedance.im.core.model.ConversationSettingInfo());
        IMConversationDao.inst().insertConversation(conversation);
        ConversationListModel.inst().onCreateConversation(conversation);
        return conversation;
    }

    /**
     * Stores a message holding only a uuid, a conversation id and a creation time.
     */
    private Message stored(String conversationId, String uuid, long createdAt) {
        Message message = new Message();
        message.setUuid(uuid);
        message.setConversationId(conversationId);
        message.setCreatedAt(createdAt);
        IMMsgDao.inst().insertMessage(message);
        return message;
    }

    /**
     * A single-chat info with the user as participant and a first participant page of the user and
     * uid 7.
     */
    private ConversationInfoV2 info(String id, long shortId) {
        return new ConversationInfoV2.Builder().conversation_id(id).conversation_short_id(shortId)
                .conversation_type(IMEnum.ConversationType.SINGLE_CHAT).is_participant(true)
                .first_page_participants(new ParticipantsPage.Builder()
                        .participants(Arrays.asList(participant(me), participant(7))).build())
                .build();
    }

    /**
     * Sort order equals the uid, so the order of participants follows their uids.
     */
    private static Participant participant(long uid) {
        return new Participant.Builder().user_id(uid).sort_order(uid).build();
    }

    /**
     * Server id is 100 plus the index and creation time is index times 1000: index 2 gives id 102,
     * time 2000 and content {"text":"2"}. The uuid travels in the ext map, and the tests read it
     * back as the message uuid.
     */
    private static MessageBody message(String conversationId, long shortId, long index, long sender, String uuid) {
        return new MessageBody.Builder().conversation_id(conversationId).conversation_short_id(shortId)
                .conversation_type(IMEnum.ConversationType.SINGLE_CHAT).server_message_id(100 + index)
                .index_in_conversation(index).message_type(10001).content("{\"text\":\"" + index + "\"}")
                .ext(Collections.singletonMap("s:client_message_id", uuid)).sender(sender).create_time(index * 1000)
                .build();
    }

    /**
     * Each stranger conversation has 2 unread and a last message at index 1 from uid 9 with uuid
     * id plus "-m".
     */
    private StrangerConversation stranger(String id, long shortId) {
        return new StrangerConversation.Builder().conversation(info(id, shortId)).unread(2L)
                .last_message(message(id, shortId, 1, 9, id + "-m")).build();
    }

    /**
     * Turns callbacks into values the test can poll: success fills result, and failure fills error
     * or, when error is null, throws an AssertionError.
     */
    private static <T> IRequestListener<T> listener(AtomicReference<T> result, AtomicReference<IMError> error) {
        return new IRequestListener<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailure(IMError e) {
                if (error == null) {
                    throw new AssertionError("failed: " + e.getCode());
                }
                error.set(e);
            }
        };
    }

    /**
     * Up to 500 rounds of running the tasks queued on the main looper and sleeping 10 ms, about
     * five seconds in all; the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
