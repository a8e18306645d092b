/*
 * Runs one chat connection for an attendee and event on top of the chat client. start() registers
 * the session as connect listener; onConnected logs in with a password derived from the attendee
 * id, publishes STARTED, syncs rooms and then resends stored messages. Disconnects and errors,
 * unless the session is stopping or stopped, record a failure in Backoff and schedule another
 * STARTING plus listener registration after the remaining delay. Sends require STARTED, are
 * deduplicated by message id in pendingChatIds under the instance lock, and on failure mark the
 * stored message ERROR or delete its room.
 */
package com.allenex.eventicious.services.chats;

import android.os.Build;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.DigestKt;
import com.allenex.eventicious.HexKt;
import com.allenex.eventicious.db.EventDao.ChatDao;
import com.allenex.eventicious.db.EventDao.ChatDao.ChatContext;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.net.TlsSocketFactory;
import com.allenex.eventicious.services.StateStore;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import garnevan.GarneVanClient;
import garnevan.api.GarneVanApiException;
import garnevan.api.websocket.network.ConnectListener;
import garnevan.data.LoginResult;
import garnevan.data.Message;

final class ChatSession implements ChatServices.Session, ConnectListener {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Seeded with STOPPED so the state guards always read a value, even before start().
     */
    private final BehaviorRelay<ChatServices.Session.State> stateRelay = BehaviorRelay.createDefault(ChatServices.Session.State.STOPPED);
    private final ChatParams params;
    private final ChatDao chatDao;
    private final GarneVanClient client;
    private final ChatRoomsSync roomsSync;
    private final ChatSyncCache syncCache;
    private final Backoff backoff;
    /**
     * Ids of messages whose send is in flight; read and changed only while holding the instance
     * lock.
     */
    private final List<String> pendingChatIds = new ArrayList<>();

    ChatSession(ChatParams params, ChatDao chatDao, StateStore stateStore) {
        this.params = params;
        this.chatDao = chatDao;

        final GarneVanClient.Settings settings = new GarneVanClient.Settings(30000, 30000, true, 10000, null, createSocketFactory());
        client = new GarneVanClient(params.getServer(), settings, new GarneVanLogger());
        roomsSync = new ChatRoomsSync(params, chatDao, stateStore, client);
        syncCache = new ChatSyncCache(client, chatDao);
        // Retry waits in milliseconds, matching the timers below: 2000 first, doubling, capped at
        // 30000.
        backoff = new Backoff(2000, 30000, 2.0);
    }

    @Override
    public Observable<State> observeState() {
        return stateRelay;
    }

    @Override
    public Observable<Boolean> isJoined(long roomId) {
        return syncCache.isPending(roomId);
    }

    @Override
    public Completable join(long roomId) {
        // The state is read when join() is called, not when the returned Completable is
        // subscribed, so the check is not repeated later.
        if (stateRelay.getValue() != State.STARTED) {
            return Completable.error(new ChatConnectionException("Can't change a room status when chat session is not started"));
        }

        return syncCache.loadChat(roomId);
    }

    @Override
    public Completable leave(long roomId) {
        if (stateRelay.getValue() != State.STARTED) {
            return Completable.error(new ChatConnectionException("Can't change a room status when chat session is not started"));
        }

        return syncCache.refreshChat(roomId);
    }

    @Override
    public Completable sendMessage(String message, long recipientId, String template) {
        // Each context emitted by the DAO is sent on the io scheduler with the recipient id passed
        // in.
        return chatDao.watchRoomParticipants(message, params.getAttendeeId(), recipientId, template)
                .observeOn(Schedulers.io())
                .flatMapCompletable(it -> sendRoomMessage(recipientId, it));
    }

    private CompletableSource sendRoomMessage(long recipientId, ChatContext chatContext) {
        return sendChatMessage(recipientId, chatContext);
    }

    @Override
    public Completable sendMessage(long recipientId, String chatId) {
        return sendMessage(null, recipientId, chatId);
    }

    @Override
    public Completable resendMessage(String chatId) {
        // Looks up the stored message and its room by id and sends it to the context's user;
        // sendPendingMessages resends through here.
        return chatDao.watchRoomState(chatId)
                .observeOn(Schedulers.io())
                .flatMapCompletable(this::sendUserMessage);
    }

    private CompletableSource sendUserMessage(ChatContext it) {
        return sendChatMessage(it.getUser().getId(), it);
    }

    private Completable sendChatMessage(long userId, ChatContext it) {
        synchronized (this) {
            // Outside STARTED the stored message is marked ERROR first, then the chain fails with
            // ChatConnectionException.
            if (stateRelay.getValue() != State.STARTED) {
                return chatDao.updateMessageStatus(it.getMessage(), ChatMessage.Status.ERROR)
                        .subscribeOn(chatDao.getScheduler())
                        .ignoreElement()
                        .andThen(Completable.error(new ChatConnectionException("Can't send a message when chat session is not started")));
            }

            // A message that is already being sent is not sent twice
            synchronized (this) {
                if (pendingChatIds.contains(it.getMessage().getId()))
                    return Completable.complete();

                // The id is reserved when this method runs, not at subscription, and only the
                // doFinally below releases it, so it stays reserved until the returned Completable
                // terminates or is disposed.
                pendingChatIds.add(it.getMessage().getId());
            }

            // A SYNCED room is addressed by its id; otherwise a token for the user is fetched and
            // passed as the room argument of sendMessage.
            return it.getRoom().getStatus() == ChatRoom.Status.SYNCED
                    ? sendMessage(it.getRoom().getId(), it.getMessage()).doFinally(() -> releasePending(it))
                    : client.getUserToken(String.valueOf(userId))
                            .onErrorResumeNext(t -> handleSendError(it, t))
                            .flatMapCompletable(token -> sendText(it, token))
                            .doFinally(() -> releasePendingAfterSync(it));
        }
    }

    private CompletableSource sendText(ChatContext chatContext, String token) {
        return sendMessage(token, chatContext.getMessage());
    }

    /**
     * The error is always re-emitted after the mapped version is handled: a ChatException deletes
     * the local room, anything else marks the message ERROR.
     */
    private SingleSource<String> handleSendError(ChatContext chatContext, Throwable t) {
        final Throwable error = mapError(t);

        return error instanceof ChatException
                ? chatDao.execute(chatDao.deleteRoom(chatContext.getRoom().getId())).andThen(Single.error(error))
                : chatDao.updateMessageStatus(chatContext.getMessage(), ChatMessage.Status.ERROR).subscribeOn(chatDao.getScheduler()).ignoreElement().andThen(Single.error(error));

    }

    private void releasePending(ChatContext it) {
        synchronized (this) {
            pendingChatIds.remove(it.getMessage().getId());
        }
    }

    private void releasePendingAfterSync(ChatContext it) {
        synchronized (this) {
            pendingChatIds.remove(it.getMessage().getId());
        }
    }

    @Override
    public Completable deleteMessage(String chatId) {
        return chatDao.leaveRoom(chatId).subscribeOn(chatDao.getScheduler());
    }

    /**
     * Sends a <code>message</code> to a chat <code>room</code> in the current users' context
     */
    private Completable sendMessage(String room, ChatMessage message) {
        // On success the server's copy replaces the local message through replaceMessage; on
        // failure the message is marked ERROR and the mapped error is emitted.
        return client.sendMessage(room, message.getText())
                .onErrorResumeNext(t -> handleMessageError(message, t))
                .map(ChatMappers::toMessage)
                .flatMapCompletable(it -> persistMessage(message, it));
    }

    private SingleSource<Message> handleMessageError(ChatMessage message, Throwable t) {
        // The ERROR update completes before the error is emitted; the updated message itself is
        // not used.
        return chatDao.updateMessageStatus(message, ChatMessage.Status.ERROR).flatMap((Function<ChatMessage, SingleSource<Message>>) it -> failWith(t, it));
    }

    private SingleSource<Message> failWith(Throwable error, ChatMessage it) {
        return Single.error(mapError(error));
    }

    private CompletableSource persistMessage(ChatMessage message, SpeakerTables t) {
        return chatDao.replaceMessage(message, t);
    }

    @Override
    public Completable clearHistory(String user) {
        // Only rooms with unread messages reach the server call.
        return chatDao.findRoomByCode(user)
                .filter(ChatSession::hasUnread)
                .flatMapCompletable(room -> markRead(user, room));
    }

    private static boolean hasUnread(ChatRoom room) {
        return room.getUnreadCount() > 0;
    }

    private CompletableSource markRead(String user, ChatRoom chatRoom) {
        // The local count is zeroed and saved only after markRoomRead completes; if the found room
        // is not a RatingTables, cast emits ClassCastException.
        return client.markRoomRead(user)
                .andThen(Single.just(chatRoom)
                        .cast(RatingTables.class)
                        .doOnSuccess(ChatSession::resetUnread)
                        .flatMapCompletable(chatDao::updateRoom));
    }

    private static void resetUnread(RatingTables room) {
        room.setUnreadCount(0);
    }

    @Override
    public long getEventId() {
        return params.getEventId();
    }

    @Override
    public void loadMessagesBefore(String code, Date startTime) {
        roomsSync.enqueueMessages(code, startTime);
    }

    /**
     * Only registers the listener; login and the move to STARTED happen in onConnected.
     */
    synchronized void start() {
        Logger2.debug("Chat", "Start %s", this);
        backoff.reset();
        stateRelay.accept(State.STARTING);
        client.addListener(this);
    }

    synchronized void stop() {
        Logger2.debug("Chat", "Stop %s", this);
        backoff.reset();
        // STOPPING is published before the client disconnects, so onDisconnected and onError see
        // it and schedule no restart.
        stateRelay.accept(State.STOPPING);
        // A disposed CompositeDisposable disposes anything added afterwards at once, including
        // later login chains and restart timers of this session.
        disposables.dispose();
        roomsSync.dispose();
        client.disconnect();
    }

    @Override
    public void onConnected(String s) {
        // A successful connection starts the retry delays over at 2000 ms.
        backoff.reset();
        final String login = String.valueOf(params.getAttendeeId());
        final String password;

        // The password is a lowercase hex digest of the login
        String tmp;
        // The password is the lowercase hex MD5 of the UTF-8 login; if that throws, login is
        // attempted with a null password.
        try {
            tmp = HexKt.toHex(DigestKt.computeDigest(login.getBytes(StandardCharsets.UTF_8), DigestKt.createMd5Digest())).toLowerCase(Locale.US);
        } catch (Throwable e) {
            tmp = null;
        }

        password = tmp;

        // Order matters: STARTED is published right after login so the resends at the end pass the
        // state check; errors anywhere are only logged and trigger no restart.
        disposables.add(client.login(login, password)
                .doAfterSuccess(this::onLoggedIn)
                .map(LoginResult::getUserId)
                .flatMapCompletable(roomsSync::syncRoom)
                .andThen(sendPendingMessages())
                .subscribe(Functions.EMPTY_ACTION, ChatSession::logError));
    }

    private void onLoggedIn(LoginResult it) {
        stateRelay.accept(State.STARTED);
    }

    private static void logError(Throwable error) {
        Logger2.logException("Chat", error);
    }

    @Override
    public void onDisconnected(boolean byServerChoice) {
        synchronized (this) {
            Logger2.debug("Chat", "Disconnect %s: closed by server = %s", this, byServerChoice);

            // Example: the first failure waits 2000 ms; if the next one comes after that restart,
            // attempts becomes 2 and the wait 4000 ms, while a failure 60000 ms or more after the
            // last one starts again at 2000.
            if (stateRelay.getValue() != State.STOPPED
                    && stateRelay.getValue() != State.STOPPING) {
                Logger2.debug("Chat", "Restart %s", this);
                backoff.recordFailure();
                disposables.add(Completable.timer(backoff.remainingDelay(), TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.io())
                        .subscribe(this::restartOnDisconnect));
            }
        }
    }

    private void restartOnDisconnect() {
        // Rechecked because stop() may run while the timer is pending.
        if (stateRelay.getValue() != State.STOPPED
                && stateRelay.getValue() != State.STOPPING) {
            stateRelay.accept(State.STARTING);
            client.addListener(this);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        synchronized (this) {
            Logger2.debug("Chat", "Error %s: %s", this, throwable.getMessage());

            // Same restart path as onDisconnected, sharing one Backoff, so errors and disconnects
            // grow the same delay sequence.
            if (stateRelay.getValue() != State.STOPPED
                    && stateRelay.getValue() != State.STOPPING) {
                Logger2.debug("Chat", "Restart %s", this);
                backoff.recordFailure();
                disposables.add(Completable.timer(backoff.remainingDelay(), TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.io())
                        .subscribe(this::restartOnError));
            }
        }
    }

    private void restartOnError() {
        if (stateRelay.getValue() != State.STOPPED
                && stateRelay.getValue() != State.STOPPING) {
            stateRelay.accept(State.STARTING);
            client.addListener(this);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "ChatSession[server=%s,attendeeId=%s,eventId=%s]",
                params.getServer(), params.getAttendeeId(), params.getEventId());
    }

    private Completable sendPendingMessages() {
        return chatDao.watchMessagesByEvent(params.getAttendeeId())
                .flatMapCompletable(this::sendMessages);
    }

    private CompletableSource sendMessages(List<ChatMessage> messages) {
        final List<CompletableSource> sources = new ArrayList<>(messages.size());

        // Completable.concat sends one message at a time; each completion is held back 100 ms, and
        // the first failure ends the whole run.
        for (ChatMessage message : messages)
            sources.add(resendMessage(message.getId()).delay(100, TimeUnit.MILLISECONDS));

        return Completable.concat(sources);
    }

    private Throwable mapError(Throwable error) {
        // Only the two listed API error codes are translated; any other error, including one with
        // no API error body, is returned unchanged.
        if (error instanceof GarneVanApiException) {
            final GarneVanApiException e = (GarneVanApiException) error;

            if (e.getError() != null) {
                if (Objects.equals(e.getError().getCode(), "error-invalid-user"))
                    return new ChatInvalidUserException(e.getError());

                if (Objects.equals(e.getError().getCode(), "error-invalid-room"))
                    return new ChatInvalidRoomException(e.getError());
            }
        }

        return error;
    }

    private static SSLSocketFactory createSocketFactory() {
        // Below Lollipop a TlsSocketFactory is used; from Lollipop on, or if creating it fails,
        // null is passed to the client settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            try {
                return new TlsSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                Logger2.warn("GarneVan", "Unable to create TLS Socket Factory. Chats may not work");
            }

        return null;
    }
}
