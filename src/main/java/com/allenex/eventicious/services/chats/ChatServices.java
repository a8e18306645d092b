/*
 * Declares the chat contracts: a source of chat rooms, per-user join and leave actions, a
 * per-event chat session with its lifecycle state and message operations, and a registry that
 * lists sessions and finds one by event id. The outer class only keeps the registry passed to its
 * constructor and hands it back, so callers reach sessions through that registry.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.entities.ChatRoom;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Maybe;

import java.util.Date;
import java.util.List;

public final class ChatServices {

    public interface ChatRoomSource {
        Maybe<ChatRoom> roomsFlow();
        Observable<ChatRoom> roomsObservable();
    }

    public interface SessionActions  {
        Completable join();
        Completable leave();
        Observable<Boolean> isJoined();
    }

    public interface Session {
        /**
         * Lifecycle states a session reports through observeState, including the two in-between
         * states while it starts or stops.
         */
        enum State { STARTED, STARTING, STOPPED, STOPPING }

        long getEventId();

        Observable<ChatServices.Session.State> observeState();

        Observable<Boolean> isJoined(long userId);

        void loadMessagesBefore(String roomId, Date date);

        Completable resendMessage(String messageId);

        Completable deleteMessage(String messageId);

        Completable join(long userId);
        Completable leave(long userId);
        Completable clearHistory(String roomId);

        Completable sendMessage(final long recipientId,
            final String text);

        Completable sendMessage(String roomId,
            long recipientId,
            String text);
    }

    public interface SessionRegistry {

        Observable<List<Session>> sessionsFlow();
        /**
         * Looks a session up by event id; a Maybe lets an event with no running session come back
         * empty rather than as an error.
         */
        Maybe<Session> findSession(long eventId);
    }

    /**
     * Fixed at construction; getSessionRegistry returns this same instance every time.
     */
    private final ChatServices.SessionRegistry sessions;

    public ChatServices(ChatServices.SessionRegistry sessions) {
        this.sessions = sessions;
    }

    public final ChatServices.SessionRegistry getSessionRegistry() {
        return this.sessions;
    }
}
