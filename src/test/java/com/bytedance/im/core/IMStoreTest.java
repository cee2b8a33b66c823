/*
 * Tests the local SQLite store through the DAOs, and the conversation and message models that read
 * it, with no server. The bridge is a dynamic proxy: getUid returns the test's uid, methods
 * returning boolean give false, methods returning int give 0, and all others give null. Each test
 * writes rows through the DAOs, then reads them back directly or through model observers, waiting
 * with await. setUp also clears the list model, a singleton, of conversations cached by earlier
 * tests.
 */
package com.bytedance.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.im.core.client.IClientBridge;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.ConversationSettingInfo;
import com.bytedance.im.core.model.IMError;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.MessageModel;
import com.bytedance.ttim.ConversationListObserver;
import com.bytedance.ttim.MessageObserver;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store (DAOs over SQLite) and the models that read it. */
@RunWith(RobolectricTestRunner.class)
public class IMStoreTest {

    /**
     * Static, so each test in the same JVM runs as the next uid: 100, then 101, and so on.
     */
    private static long sNextUid = 100;
    private long me;

    @Before
    public void setUp() {
        // A new uid per test gives each test a database file of its own.
        me = sNextUid++;
        // Initialised with no options, unlike the server-backed tests.
        IMClient.inst().init(RuntimeEnvironment.getApplication(), null);
        // The proxy boxes me as the getUid answer; because a single handler serves every method,
        // the return type picks the default answer.
        IMClient.inst().setBridge((IClientBridge) Proxy.newProxyInstance(IClientBridge.class.getClassLoader(),
                new Class<?>[]{IClientBridge.class}, (proxy, method, args) ->
                        method.getName().equals("getUid") ? (Object) me
                                : method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType() == int.class ? (Object) 0 : null));
        // The list model is a singleton, so without this, conversations loaded by an earlier test
        // would remain in it.
        ConversationListModel.inst().clear();
    }

    @Test
    public void conversationsMembersAndMessagesAreReadBack() {
        // c1 has 2 unread, read index 0, last message index 2 and update time 10.
        Conversation conversation = conversation("c1", 2, 0, 2, 10);
        conversation.setLocalExt(Collections.singletonMap("k", "v"));
        // A row stored meanwhile (by a pull) is replaced.
        assertTrue(IMConversationDao.inst().insertConversation(conversation("c1", 0, 0, 0, 1)));
        // The second insert of c1 must also succeed, and its values are the ones read back.
        assertTrue(IMConversationDao.inst().insertConversation(conversation));
        // uid me gets role 1 and sort order 1; uid 7 gets role 0 and sort order 2.
        IMConversationMemberDao.inst().insertOrUpdateMember("c1", 1,
                Arrays.asList(member("c1", me, 1, 1), member("c1", 7, 0, 2)));
        IMMsgDao.inst().insertMessage(message("c1", 1, 7, 1000));
        Message last = message("c1", 2, me, 2000);
        IMMsgDao.inst().insertMessage(last);

        Conversation back = IMConversationDao.inst().getConversation("c1");
        assertEquals(2, back.getUnreadCount());
        assertEquals("v", back.getLocalExt().get("k"));
        // The message created at 2000, index 2, is the last message.
        assertEquals(last.getUuid(), back.getLastMessage().getUuid());
        // The list comes back oldest first.
        assertEquals(Arrays.asList("c1-1", "c1-2"), uuids(IMMsgDao.inst().getMessageList("c1", Long.MAX_VALUE, 20)));
        assertEquals(2, IMConversationMemberDao.inst().getMemberList("c1").size());
        // The role-1 member, the user, is the only group manager.
        assertEquals(me, IMConversationMemberDao.inst().getGroupManagerList("c1").get(0).getUid());
        assertEquals(2, IMConversationMemberDao.inst().queryMember("c1", "7").getSortOrder());
        // The largest sort order is 2, from uid 7.
        assertEquals(2, IMConversationMemberDao.inst().getLargestOrder("c1"));
    }

    @Test
    public void markingAConversationReadClearsItsUnreadCountAndMentions() throws Exception {
        // No row exists yet, yet the reads below find c1, so updating creates it: 3 unread, read
        // index 0, last index 4.
        IMConversationDao.inst().updateConversation(conversation("c1", 3, 0, 4, 10));
        IMMsgDao.inst().insertMessage(message("c1", 1, 7, 1000));
        IMMsgDao.inst().insertMessage(message("c1", 2, me, 2000));
        Message mention = message("c1", 3, 7, 3000);
        // Mentions uid 8 and the user, so this becomes the user's one unread mention.
        mention.getExt().put("s:mentioned_users", "8," + me);
        IMMsgDao.inst().insertMessage(mention);
        IMMsgDao.inst().insertMessage(message("c1", 4, 7, 4000));
        // Others' messages after index 0 up to 3: the user's own message 2 is not unread.
        assertEquals(2, IMMsgDao.inst().computeUnreadMsgCount("c1", 0, 3, me));
        assertEquals(1, IMConversationDao.inst().getUnReadConversationList().size());
        assertEquals(Arrays.asList("c1-3"), uuids(IMConversationDao.inst().getConversation("c1").getUnreadSelfMentionedMessages()));
        final List<Conversation> updated = new ArrayList<>();
        // The observer removes itself on its first update, so later tests' updates never reach it
        // through the singleton model.
        ConversationListModel.inst().addObserver(new ConversationListObserver() {
            @Override
            public void onUpdateConversation(Conversation conversation) {
                ConversationListModel.inst().removeObserver(this);
                updated.add(conversation);
            }
        });

        ConversationListModel.inst().markConversationRead("c1");
        await(() -> !updated.isEmpty());
        Conversation stored = IMConversationDao.inst().getConversation("c1");
        assertEquals(0, stored.getUnreadCount());
        // The read index moves to 4, the conversation's last message index.
        assertEquals(4, stored.getReadIndex());
        assertTrue(stored.getUnreadSelfMentionedMessages().isEmpty());
        assertTrue(IMConversationDao.inst().getUnReadConversationList().isEmpty());
        // Every stored message must now be marked as read.
        for (Message message : IMMsgDao.inst().getMessageList("c1", Long.MAX_VALUE, 20)) {
            assertEquals(IMEnum.ReadStatus.READ, message.getReadStatus());
        }
        assertEquals(0, ConversationListModel.inst().getConversation("c1").getUnreadCount());
    }

    @Test
    public void updatingAConversationWithoutSettingsKeepsItsStoredSettings() {
        // Pinned and muted before an update that carries no settings.
        Conversation pinned = conversation("c1", 0, 0, 0, 1);
        pinned.setSettingInfo(new ConversationSettingInfo());
        pinned.getSettingInfo().setStickTop(1);
        pinned.getSettingInfo().setMute(1);
        IMConversationDao.inst().insertConversation(pinned);

        // The helper leaves settings null, so the update changes the unread count to 1 and must
        // keep stick-top and mute at 1.
        assertTrue(IMConversationDao.inst().updateConversation(conversation("c1", 1, 0, 1, 2)));
        Conversation back = IMConversationDao.inst().getConversation("c1");
        assertEquals(1, back.getUnreadCount());
        assertEquals(1, back.getSettingInfo().getStickTop());
        assertEquals(1, back.getSettingInfo().getMute());
    }

    @Test
    public void aMessageNeverStoredIsNotUpdated() {
        // Updating fails for an unknown message and creates no row either.
        assertFalse(IMMsgDao.inst().updateMessage(message("c1", 1, 7, 1000)));
        assertNull(IMMsgDao.inst().getLastMessage("c1"));
    }

    @Test
    public void conversationListModelLoadsTheStoreAndTellsItsObservers() throws Exception {
        // Update times 1 and 2; "top" has time 0 but is pinned.
        IMConversationDao.inst().updateConversation(conversation("old", 0, 0, 0, 1));
        IMConversationDao.inst().updateConversation(conversation("new", 0, 0, 0, 2));
        Conversation top = conversation("top", 0, 0, 0, 0);
        top.setSettingInfo(new ConversationSettingInfo());
        top.getSettingInfo().setStickTop(1);
        IMConversationDao.inst().updateConversation(top);
        final List<Map<String, Conversation>> queried = new ArrayList<>();
        ConversationListModel.inst().addObserver(new ConversationListObserver() {
            @Override
            public void onQueryConversation(Map<String, Conversation> map) {
                ConversationListModel.inst().removeObserver(this);
                queried.add(map);
            }
        });

        // Loads the store asynchronously and reports the result as a map through
        // onQueryConversation.
        ConversationListModel.inst().getAllConversation();
        await(() -> !queried.isEmpty());
        assertEquals(3, queried.get(0).size());
        List<String> ids = new ArrayList<>();
        for (Conversation conversation : ConversationListModel.inst().getAllConversationSync()) {
            ids.add(conversation.getConversationId());
        }
        // The pinned conversation comes first despite its lowest update time, then the rest by
        // update time, newest first.
        assertEquals(Arrays.asList("top", "new", "old"), ids);
    }

    @Test
    public void messageModelLoadsPagesAndAddsSentMessages() throws Exception {
        // 5 unread, read index 20, last index 25, matching the 25 messages stored below.
        IMConversationDao.inst().updateConversation(conversation("c1", 5, 20, 25, 10));
        for (int i = 1; i <= 25; i++) {
            IMMsgDao.inst().insertMessage(message("c1", i, 7, i * 1000L));
        }
        final List<List<Message>> pages = new ArrayList<>();
        final int[] unread = {-1};
        final List<Message> added = new ArrayList<>();
        MessageModel model = new MessageModel("c1");
        model.register(new MessageObserver() {
            @Override
            public void onQueryMessage(List<Message> list, int unreadCount) {
                pages.add(list);
                unread[0] = unreadCount;
            }

            @Override
            public void onLoadMore(List<Message> list) {
                pages.add(list);
            }

            @Override
            public void onAddMessage(int code, Message message) {
                added.add(message);
            }
        });
        // The model gets its conversation only after the list model has loaded the store, so this
        // load and wait come before the first page.
        ConversationListModel.inst().getAllConversation();
        await(() -> model.getConversation() != null);

        // The first page is the newest 20 in ascending order: 25 minus 20 plus 1 gives c1-6 as the
        // first, with the unread count 5 from the conversation.
        model.initMessageList();
        await(() -> pages.size() == 1);
        assertEquals(20, pages.get(0).size());
        assertEquals("c1-6", pages.get(0).get(0).getUuid());
        assertEquals(5, unread[0]);
        // The older page holds the remaining five, so the model now holds all 25.
        model.loadOlderMessageList();
        await(() -> pages.size() == 2);
        assertEquals(Arrays.asList("c1-1", "c1-2", "c1-3", "c1-4", "c1-5"), uuids(pages.get(1)));
        assertEquals(25, model.getInnerList().size());

        Message sent = new Message.Builder().conversation(model.getConversation()).msgType(10001)
                .content("{\"text\":\"hi\"}").build();
        // With a null listener, the result shows only through the observer's onAddMessage.
        MessageModel.sendMessage(sent, null);
        await(() -> !added.isEmpty());
        // The sent message is appended after the 25 loaded ones, at position 25.
        assertEquals(sent.getUuid(), model.getInnerList().get(25).getUuid());
        assertEquals(sent.getUuid(), IMMsgDao.inst().getLastMessage("c1").getUuid());
        assertEquals(sent.getUuid(), ConversationListModel.inst().getConversation("c1").getLastMessage().getUuid());
    }

    @Test
    public void aMessageThatCannotBeStoredFailsToSend() throws Exception {
        final List<IMError> errors = new ArrayList<>();
        // Only the builder gives a message its uuid.
        MessageModel.sendMessage(new Message(), new IRequestListener<Message>() {
            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onFailure(IMError error) {
                errors.add(error);
            }
        });
        await(() -> !errors.isEmpty());
        assertEquals(IMEnum.StatusCode.DB_INSERT_FAIL, errors.get(0).getCode());
    }

    /**
     * The short id is the id's hash code; settings are left null, which the settings test relies
     * on.
     */
    private static Conversation conversation(String id, long unread, long readIndex, long lastIndex, long updated) {
        Conversation conversation = new Conversation();
        conversation.setConversationId(id);
        conversation.setConversationShortId(id.hashCode());
        conversation.setConversationType(1);
        conversation.setUnreadCount(unread);
        conversation.setReadIndex(readIndex);
        conversation.setLastMessageIndex(lastIndex);
        conversation.setUpdatedTime(updated);
        return conversation;
    }

    private static Member member(String conversationId, long uid, int role, long order) {
        Member member = new Member();
        member.setConversationId(conversationId);
        member.setUid(uid);
        member.setRole(role);
        member.setSortOrder(order);
        return member;
    }

    /**
     * The uuid is the conversation id, a dash and the index, e.g. c1-3, so lists can be compared
     * by uuid.
     */
    private static Message message(String conversationId, long index, long sender, long createdAt) {
        Message message = new Message();
        message.setUuid(conversationId + "-" + index);
        message.setConversationId(conversationId);
        message.setIndex(index);
        message.setSender(sender);
        message.setCreatedAt(createdAt);
        message.setContent("{\"text\":\"" + index + "\"}");
        return message;
    }

    private static List<String> uuids(List<Message> messages) {
        List<String> list = new ArrayList<>();
        for (Message message : messages) {
            list.add(message.getUuid());
        }
        return list;
    }

    /**
     * Same polling as in the server tests: up to 500 rounds of running the main looper's queue and
     * sleeping 10 ms, then a final assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
