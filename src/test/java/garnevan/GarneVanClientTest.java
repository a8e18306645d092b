package garnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import chatserver.ChatServer;
import garnevan.api.GarneVanApiException;
import garnevan.api.websocket.network.ConnectListener;
import garnevan.data.Message;
import garnevan.data.Room;
import garnevan.data.RoomUpdate;
import garnevan.log.Logger;
import io.reactivex.observers.BaseTestConsumer.TestWaitStrategy;
import io.reactivex.observers.TestObserver;

/**
 * Two attendees chat through the client against the replacement server.
 */
public class GarneVanClientTest {
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.launch(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop(1000);
    }

    @Test
    public void invitedAttendeeAcceptsAndMessagesArriveBothWays() throws Exception {
        final GarneVanClient alice = login("101");
        final GarneVanClient bob = login("102");
        bob.getDirectRoomId("102").blockingGet();
        final TestObserver<RoomUpdate> bobRooms = bob.observeRoomUpdates("102").test();

        final String roomId = alice.getUserToken("102").blockingGet();
        bobRooms.awaitCount(1, TestWaitStrategy.SLEEP_10MS, 30000);
        assertEquals(RoomUpdate.Type.INSERTED, bobRooms.values().get(0).getType());
        assertEquals(Room.Status.PENDING, bobRooms.values().get(0).getRoom().getStatus());
        assertEquals(Room.Status.ACCEPTED, bob.getUserStatus("101").blockingGet().getStatus());

        final TestObserver<List<Message>> aliceInbox = subscribeMessages(alice, roomId);
        final TestObserver<List<Message>> bobInbox = subscribeMessages(bob, roomId);
        alice.sendMessage(roomId, "hi").blockingGet();
        bobInbox.awaitCount(1, TestWaitStrategy.SLEEP_10MS, 30000);
        bob.sendMessage(roomId, "hello").blockingGet();
        aliceInbox.awaitCount(2, TestWaitStrategy.SLEEP_10MS, 30000);

        assertEquals("hi", bobInbox.values().get(0).get(0).getText());
        assertEquals("101", bobInbox.values().get(0).get(0).getSender().getId());
        assertEquals("hello", aliceInbox.values().get(1).get(0).getText());
        final List<Message> history = bob.loadMessageHistory(roomId, null, 50, null).blockingGet().getMessages();
        assertEquals("hello", history.get(0).getText());
        assertEquals("hi", history.get(1).getText());
    }

    @Test
    public void markingReadClearsTheUnreadCount() throws Exception {
        final GarneVanClient alice = login("201");
        final GarneVanClient bob = login("202");
        final String roomId = alice.getUserToken("202").blockingGet();
        alice.sendMessage(roomId, "one").blockingGet();
        alice.sendMessage(roomId, "two").blockingGet();
        assertEquals(2, bob.getSubscriptionsSince(null).blockingGet().getRooms().get(0).getUnreadCount());

        bob.markRoomRead(roomId).blockingAwait();

        assertEquals(0, bob.getSubscriptionsSince(null).blockingGet().getRooms().get(0).getUnreadCount());
    }

    @Test
    public void blockedRoomTakesNoMessages() throws Exception {
        final GarneVanClient alice = login("301");
        final GarneVanClient bob = login("302");
        final String roomId = alice.getUserToken("302").blockingGet();
        bob.getUserStatus("301").blockingGet();
        final TestObserver<List<Message>> bobInbox = subscribeMessages(bob, roomId);

        assertEquals(Room.Status.BLOCKED, bob.getUserInfo("301").blockingGet().getStatus());
        final Throwable error = alice.sendMessage(roomId, "hi").test().await().errors().get(0);

        assertEquals("error-not-allowed", ((GarneVanApiException) error).getError().getCode());
        assertEquals(0, bob.loadMessageHistory(roomId, null, 50, null).blockingGet().getMessages().size());
        bobInbox.assertNoValues();
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        final GarneVanClient client = connect();

        final Throwable error = client.login("401", "0123").test().await().errors().get(0);

        assertEquals("error-invalid-login", ((GarneVanApiException) error).getError().getCode());
    }

    private static TestObserver<List<Message>> subscribeMessages(GarneVanClient client, String roomId) {
        client.getRoomName(roomId).blockingGet();
        return client.observeMessages(roomId).test();
    }

    private GarneVanClient login(String attendeeId) throws Exception {
        final GarneVanClient client = connect();
        assertEquals(attendeeId, client.login(attendeeId, ChatServer.md5Hex(attendeeId)).blockingGet().getUserId());
        return client;
    }

    private GarneVanClient connect() throws Exception {
        final GarneVanClient client = new GarneVanClient(server.url(),
                new GarneVanClient.Settings(), new NoLog());
        final CountDownLatch connected = new CountDownLatch(1);
        client.addListener(new ConnectListener() {
            @Override
            public void onConnected(String sessionId) {
                connected.countDown();
            }

            @Override
            public void onDisconnected(boolean byServerChoice) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        assertTrue(connected.await(30, TimeUnit.SECONDS));
        return client;
    }

    private static final class NoLog implements Logger {
        @Override
        public void info(String message, Object... args) {
        }

        @Override
        public void warn(String message, Object... args) {
        }

        @Override
        public void log(String message) {
        }
    }
}
