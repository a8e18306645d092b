package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.entities.ChatRoom;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.i;

import java.util.Date;
import java.util.List;

/**
 * Groups the chat contracts and holds the session registry that the rest of the app queries.
 */
public final class ChatServices {

    public interface ChatRoomSource {
        i<ChatRoom> roomsFlow();
        Observable<ChatRoom> roomsObservable();
    }

    public interface SessionActions  {
        Completable join();
        Completable leave();
        Observable<Boolean> isJoined();
    }

    /**
     * One chat connection per event; State has both transitional (STARTING, STOPPING) and settled
     * values.
     */
    public interface Session {
        enum State { STARTED, STARTING, STOPPED, STOPPING }

        long getId();

        Observable<ChatServices.Session.State> state();

        Observable<Boolean> isJoined(long userId);

        void updateTimestamp(String timestamp, Date sent);

        Completable start(String token);

        Completable stop(String token);

        Completable join(long userId);
        Completable leave(long userId);
        Completable remove(String email);

        Completable addParticipant(final long roomId,
            final String participant);

        Completable updateMessageStatus(String status,
            long notificationId,
            String token);
    }

    /**
     * Sessions are keyed by event id, not by room or user id.
     */
    public interface SessionRegistry {

        Observable<List<Session>> sessionsFlow();
        i<Session> findSession(long eventId);
    }

    private final ChatServices.SessionRegistry sessions;

    public ChatServices(ChatServices.SessionRegistry sessions) {
        this.sessions = sessions;
    }

    public final ChatServices.SessionRegistry getSessions() {
        return this.sessions;
    }
}
