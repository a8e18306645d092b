/*
 * Starts a ChatServer before each test and connects a GarneVanClient to it. The one test logs in
 * with a wrong password and expects the error code that the client's GarneVanApiException carries.
 * connect blocks until the client reports a connection, so login only runs on a live session.
 */
package garnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import chatserver.ChatServer;
import garnevan.api.GarneVanApiException;
import garnevan.api.websocket.network.ConnectListener;
import garnevan.log.Logger;

/**
 * The client's error path against the replacement server: a refused login. The chat itself is
 * tested through the app's chat sessions (services.chats.ChatSessionTest).
 */
public class GarneVanClientTest {
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        // Launched with port 0; the client takes the address from server.url().
        server = ChatServer.launch(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop(1000);
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        final GarneVanClient client = connect();

        // await blocks until the login finishes; get(0) throws if there was no error, which fails
        // the test.
        final Throwable error = client.login("401", "0123").test().await().errors().get(0);

        assertEquals("error-invalid-login", ((GarneVanApiException) error).getError().getCode());
    }

    /**
     * Only onConnected matters: the latch lets the test wait up to 30 seconds, and the assert
     * fails it if no connection comes.
     */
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

    /**
     * Drops every log call so the client runs without output.
     */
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
