/*
 * Runs ChatSession instances, one per simulated attendee, against a ChatServer launched on a free
 * port, and checks what each side's chat DAO ends up holding. device() gives each attendee a
 * database of its own by prefixing the file name with the attendee id, and records the session so
 * teardown stops it; signIn also starts it and waits for STARTED. Pushes arrive asynchronously, so
 * every check polls through awaitValue, 20 ms apart and up to 30 s, until a synced room or an
 * exact list of texts appears. Messages are read newest first and turned oldest first by texts().
 */
package com.allenex.eventicious.services.chats;

import android.content.Context;
import android.content.ContextWrapper;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.entities.CategoryRecord;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import chatserver.ChatServer;
import garnevan.api.GarneVanApiException;
import io.reactivex.functions.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Attendees chat through the app's chat sessions (each with its own device database) against the
 * replacement chat server, which the chat setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    /**
     * All simulated attendees share one event, so their rooms and messages belong to the same
     * chat.
     */
    private static final long EVENT = 7;

    private ChatServer server;
    /**
     * Every session created, started or not, so teardown stops each one.
     */
    private final List<ChatSession> sessions = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ChatServer.launch(0);
        // The chat setting is set before any session exists and cleared after all have stopped.
        System.setProperty(ChatConfig.SETTING, server.url());
    }

    @After
    public void stop() throws Exception {
        for (ChatSession session : sessions)
            session.stop();
        System.clearProperty(ChatConfig.SETTING);
        server.stop(1000);
    }

    @Test
    public void invitedAttendeeAcceptsAndMessagesArriveBothWays() throws Exception {
        final Device alice = signIn(101);
        final Device bob = signIn(102);

        // Sending to an attendee id rather than a room id opens the chat with attendee 102.
        alice.session.sendMessage(102, "hi").blockingAwait();
        // The receiver sees a pending invitation before joining.
        final ChatRoom invitation = bob.awaitRoom(101, room -> room.getInvitationStatus() == ChatRoom.InvitationStatus.PENDING);
        bob.awaitTexts(invitation.getId(), "hi");
        // The new chat's room keeps its message's day on both sides for the chats list, once the
        // room's two pushes of the message (inserted, then updated with the day) are handled.
        alice.awaitRoom(102, room -> room.getLastMessageDate() != null);
        bob.awaitRoom(101, room -> room.getLastMessageDate() != null);
        // A short pause lets any later push for the room land, so the direct reads below show
        // whether the day survived it.
        Thread.sleep(500);
        assertNotNull(alice.chats.findRoomById(invitation.getId()).blockingGet().getLastMessageDate());
        assertNotNull(bob.chats.findRoomById(invitation.getId()).blockingGet().getLastMessageDate());
        // The sender's side of the same room waits for the other attendee to accept.
        assertEquals(ChatRoom.InvitationStatus.WAITING, alice.awaitRoom(102, room -> room.getId().equals(invitation.getId())).getInvitationStatus());

        // Joining by the inviter's id accepts the invitation, which the inviter's room then shows.
        bob.session.join(101).blockingAwait();
        alice.awaitRoom(102, room -> room.getInvitationStatus() == ChatRoom.InvitationStatus.ACCEPTED);
        bob.session.sendMessage(invitation.getId(), 101, "hello").blockingAwait();

        alice.awaitTexts(invitation.getId(), "hi", "hello");
        // messages() is newest first, so index 1 of [hello, hi] is Alice's own "hi", now synced.
        assertEquals(ChatMessage.Status.SYNCED, alice.messages(invitation.getId()).get(1).getStatus());
    }

    @Test
    public void signedInLaterLoadsTheHistoryAndMarkingReadClearsTheUnreadCount() throws Exception {
        final Device alice = signIn(201);
        final List<String> texts = new ArrayList<>();
        // 52 messages are sent before Bob's session exists, so he gets them as history on sign-in.
        for (int i = 1; i <= 52; i++) {
            texts.add("message " + i);
            alice.session.sendMessage(202, "message " + i).blockingAwait();
        }

        final Device bob = signIn(202);
        final ChatRoom room = bob.awaitRoom(201, it -> it.getUnreadCount() == 52);
        // Only the newest 50 arrive at first: texts 3 to 52, which is subList(2, 52).
        bob.awaitTexts(room.getId(), texts.subList(2, 52).toArray(new String[0]));
        // Index 49 of the newest-first list is the oldest loaded message, "message 3"; loading
        // before its time brings messages 1 and 2.
        bob.session.loadMessagesBefore(room.getId(), bob.messages(room.getId()).get(49).getCreatedAt());
        bob.awaitTexts(room.getId(), texts.toArray(new String[0]));

        bob.session.clearHistory(room.getId()).blockingAwait();
        // Clearing the history resets the room's unread count from 52 to 0.
        assertEquals(0, bob.chats.findRoomById(room.getId()).blockingGet().getUnreadCount());
    }

    @Test
    public void blockedRoomTakesNoMoreMessages() throws Exception {
        final Device alice = signIn(301);
        final Device bob = signIn(302);
        alice.session.sendMessage(302, "hi").blockingAwait();
        // Any synced room with Alice will do; only its id is needed.
        final String roomId = bob.awaitRoom(301, room -> true).getId();
        bob.session.join(301).blockingAwait();
        alice.awaitRoom(302, room -> room.getInvitationStatus() == ChatRoom.InvitationStatus.ACCEPTED);

        // Leaving the chat shows the room as blocked on the other side.
        bob.session.leave(301).blockingAwait();
        alice.awaitRoom(302, room -> room.getInvitationStatus() == ChatRoom.InvitationStatus.BLOCKED);
        // The failure comes back as the value of the send, not as a thrown error.
        assertTrue(alice.session.sendMessage(roomId, 302, "still there?").blockingGet() instanceof GarneVanApiException);

        // The newest message, the failed one, is kept locally with status ERROR.
        assertEquals(ChatMessage.Status.ERROR, alice.messages(roomId).get(0).getStatus());
        // Bob's side still only has the first text.
        assertEquals(Arrays.asList("hi"), bob.texts(roomId));
    }

    @Test
    public void messageWrittenBeforeTheSessionStartedGoesOutOnStart() throws Exception {
        final Device bob = signIn(402);
        // Alice's session is created but not started.
        final Device alice = device(401);

        // Before start the send yields a ChatConnectionException, yet the message goes out once
        // the session starts.
        final Throwable error = alice.session.sendMessage(402, "are you there?").blockingGet();
        assertTrue(error instanceof ChatConnectionException);
        alice.start();

        final ChatRoom room = bob.awaitRoom(401, it -> true);
        bob.awaitTexts(room.getId(), "are you there?");
        // Alice's own copy reaches SYNCED after the start delivers it.
        alice.awaitTexts(room.getId(), "are you there?");
        assertEquals(ChatMessage.Status.SYNCED, alice.messages(room.getId()).get(0).getStatus());
    }

    private Device signIn(long attendeeId) throws Exception {
        final Device device = device(attendeeId);
        device.start();
        return device;
    }

    private Device device(long attendeeId) {
        final Device device = device(EVENT, attendeeId);
        sessions.add(device.session);
        return device;
    }

    /**
     * One attendee's device: its own database with the attendee's profile in the event, and the
     * chat session the app keeps for it, pointed at the placeholder server the app names.
     */
    public static Device device(long eventId, long attendeeId) {
        final Context app = RuntimeEnvironment.getApplication();
        // Prefixing the file name with the attendee id gives each device in the one test process a
        // database file of its own.
        final Context context = new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return app.getDatabasePath(attendeeId + "-" + name);
            }
        };
        final EventDatabase database = new EventDatabase(context);
        // The attendee's own profile row for the event, as a signed-in device would hold it.
        final CategoryRecord profile = new CategoryRecord();
        profile.setId(attendeeId);
        profile.setEventId(eventId);
        database.getNotificationDao().saveNotification(profile).blockingAwait();
        final ChatSession session = new ChatSession(new ChatConfig("https://messaging.example", eventId, attendeeId),
                database.getChatDao(), new StateStore(context));
        return new Device(attendeeId, session, database.getChatDao());
    }

    /**
     * One simulated attendee: its id, chat session and chat DAO, with helpers that poll the DAO
     * until the server's pushes are stored.
     */
    public static final class Device {
        final long attendeeId;
        final ChatSession session;
        final EventDao.ChatDao chats;

        Device(long attendeeId, ChatSession session, EventDao.ChatDao chats) {
            this.attendeeId = attendeeId;
            this.session = session;
            this.chats = chats;
        }

        /**
         * Starts the session and returns it once its state reads STARTED; awaitValue treats null
         * as not yet.
         */
        public ChatServices.Session start() throws Exception {
            session.start();
            awaitValue(() -> session.observeState().blockingFirst() == ChatServices.Session.State.STARTED ? true : null);
            return session;
        }

        public void stop() {
            session.stop();
        }

        /**
         * Finds the room between this attendee and otherId, returning it only once it is SYNCED
         * and the condition holds, and retrying until then.
         */
        ChatRoom awaitRoom(long otherId, Predicate<ChatRoom> condition) throws Exception {
            return awaitValue(() -> {
                final ChatRoom room = chats.findRoomByKey(otherId, attendeeId).blockingGet();
                return room != null && room.getStatus() == ChatRoom.Status.SYNCED && condition.test(room) ? room : null;
            });
        }

        void awaitTexts(String roomId, String... texts) throws Exception {
            // The texts must equal the given ones exactly and in order, oldest first; extra or
            // missing messages keep it waiting.
            awaitValue(() -> texts(roomId).equals(Arrays.asList(texts)) ? true : null);
        }

        /**
         * The room's messages as the conversation shows them, newest first.
         */
        List<ChatMessage> messages(String roomId) {
            // The DAO's current list, taken as its first emission.
            return chats.watchMessages(roomId).blockingFirst();
        }

        /**
         * The room's texts, oldest first.
         */
        List<String> texts(String roomId) {
            final List<String> texts = new ArrayList<>();
            for (ChatMessage message : messages(roomId))
                texts.add(0, message.getText());
            return texts;
        }
    }

    /**
     * The first non-null value of the read within 30 s.
     */
    private static <T> T awaitValue(Callable<T> read) throws Exception {
        // Retries every 20 ms until the deadline; fail throws, so the final return is never
        // reached.
        final long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            final T value = read.call();
            if (value != null)
                return value;
            Thread.sleep(20);
        }
        fail("Timed out");
        return null;
    }
}
