/*
 * Keeps chat message tables in step with the GarneVan client. Requests pushed through enqueue pass
 * through a relay that drops repeats. On the io scheduler, each one loads a page of history for a
 * non-pending room, converts it to message entities and stores it with a record of the time span
 * it covers. loadMessages takes a separate path: it starts live observers that save new messages
 * and delete rooms by emitted id lists, then returns the newest page from the server. Those
 * observers stay in a shared CompositeDisposable until dispose() is called.
 */
package com.allenex.eventicious.services.chats;

import android.annotation.SuppressLint;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.db.EventDao.ChatDao;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.logging.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import garnevan.GarneVanClient;
import garnevan.data.Message;
import garnevan.data.MessageHistory;

final class ChatMessageSync {

    private static final String ROCKET_TAG = "Chat";
    /**
     * Maximum number of messages asked for in each loadMessageHistory call, used by both queued
     * syncs and loadMessages.
     */
    private static final int HISTORY_BATCH_SIZE = 50;

    private final ChatDao database;
    private final GarneVanClient client;
    /**
     * Holds the observers started by loadMessages; dispose() releases them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Entry point for enqueue; it is subscribed once in the constructor, so every request from
     * then on flows into the sync pipeline.
     */
    private final Relay<SyncRequest> requests = PublishRelay.create();

    @SuppressLint("CheckResult")
    ChatMessageSync(final ChatDao database, final GarneVanClient client) {

        this.client = client;
        this.database = database;

        final ChatDao db = database;
        // distinct() remembers every SyncRequest seen for the life of this object and compares
        // them with SyncRequest.equals. Calling enqueue with the same chat id and date twice
        // triggers one sync; a different date for the same chat counts as a new request. Errors
        // from one request are logged and swallowed by onErrorComplete, so one failed sync does
        // not end the pipeline for later requests.
        requests
                .observeOn(Schedulers.io())
                .distinct()
                .flatMapCompletable(request -> Completable.wrap(syncChat(db, client, request))
                        .doOnError(ChatMessageSync::logLoadError)
                        .onErrorComplete())
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private CompletableSource syncChat(final ChatDao database, final GarneVanClient client,
                                   final SyncRequest request) {

        // A room with PENDING status is filtered out, so the request completes without any network
        // call.
        return database
                .findRoomByCode(request.chatId)
                .filter(ChatMessageSync::isNotPending)
                .flatMapCompletable(room -> fetchMessages(client, request, room));
    }

    private static boolean isNotPending(final ChatRoom room) {
        return room.getStatus() != ChatRoom.Status.PENDING;
    }

    private CompletableSource fetchMessages(final GarneVanClient client, final SyncRequest request,
                                        final ChatRoom room) {

        // request.date is passed to the client as the history date argument, with a page size of
        // HISTORY_BATCH_SIZE; the result is stored against the room found in syncChat.
        return client
                .loadMessageHistory(request.chatId, request.date, HISTORY_BATCH_SIZE, null)
                .flatMapCompletable(history -> storeMessages(room, history));
    }

    private CompletableSource storeMessages(final ChatRoom room, final MessageHistory history) {
        final List<Message> messages = history.getMessages();
        // No local range is known here, so both fallback bounds are null and a span record is
        // written only when the page is non-empty.
        return prepareBatch(room, messages, null, null);
    }

    Single<List<Message>> loadMessages(final String chatId) {

        // The steps run in order. When the room name arrives, a live message observer starts; when
        // the topic arrives, the deletion observer starts; then the newest page is fetched with a
        // null date and its messages are returned. Each successful call adds two long-running
        // subscriptions to disposables.
        return client
                .getRoomName(chatId)
                .doOnSuccess(topic -> loadHistory(chatId, topic))
                .flatMap(topic -> fetchRoom(chatId, topic))
                .doOnSuccess(topic -> refreshMessages(chatId, topic))
                .flatMap(topic -> fetchRemote(chatId, topic));
    }

    private void loadHistory(final String chatId, final String topic) {
        // Every list the client pushes for this chat is converted and saved in a transaction; an
        // error is logged and ends this observer.
        final Disposable saver = client
                .observeMessages(chatId)
                .flatMapCompletable(this::saveMessages)
                .subscribe(Functions.EMPTY_ACTION, ChatMessageSync::logLoadError);

        disposables.add(saver);
    }

    private static void logLoadError(final Throwable e) {
        Logger.logException(ROCKET_TAG, e);
    }

    private SingleSource<String> fetchRoom(final String chatId, final String topic) {
        return client.getRoomTopic(chatId);
    }

    private void refreshMessages(final String chatId, final String topic) {
        // Each emitted id list goes to removeMessages, which deletes those rooms inside
        // runInTransaction; an error is logged and ends this observer.
        final Disposable cleaner = client
                .observeTypingUsers(chatId)
                .flatMapCompletable(this::removeMessages)
                .subscribe(Functions.EMPTY_ACTION, ChatMessageSync::logSaveError);

        disposables.add(cleaner);
    }

    private static void logSaveError(final Throwable e) {
        Logger.logException(ROCKET_TAG, e);
    }

    private SingleSource fetchRemote(final String chatId, final String topic) {
        // Passes null as the date, where the queued path passes request.date.
        return client
                .loadMessageHistory(chatId, null, HISTORY_BATCH_SIZE, null)
                .map(MessageHistory::getMessages);
    }

    void enqueue(final String chatId, final Date date) {
        // Returns at once; the sync runs later on the io scheduler, and a request equal to an
        // earlier one is dropped.
        requests.accept(new SyncRequest(chatId, date));
    }

    void dispose() {
        disposables.dispose();
    }

    private Completable removeMessages(final List<String> chatIds) {
        return database.runInTransaction(database.deleteRooms(chatIds));
    }

    private Completable saveMessages(final List<Message> messages) {

        // fromCallable defers conversion until subscription, so an exception thrown while mapping
        // becomes an error of this Completable.
        return Single
                .fromCallable(() -> convertMessages(messages))
                .flatMapCompletable(this::persistEntities);
    }

    private static List convertMessages(final List messages) {

        final List entities = new ArrayList(messages.size());
        // Builds a presized list with one entity per message, keeping the input order.
        for (final Message message : (List<Message>) messages) { entities.add(ChatMappers.toMessage(message)); }
        return entities;
    }

    private CompletableSource persistEntities(final List entities) {
        return database.runInTransaction(database.saveRooms(entities));
    }

    private Completable prepareBatch(final ChatRoom room, final List<Message> messages,
                                          final Date localFrom, final Date localTo) {

        return Single
                .fromCallable(() -> convertAll(messages))
                .flatMapCompletable(entities -> buildSyncCompletable(localFrom, localTo, room, entities));
    }

    /**
     * Same conversion as convertMessages; the order is kept, and buildSyncCompletable relies on it
     * for the span bounds.
     */
    private static List convertAll(final List messages) {
        final List entities = new ArrayList(messages.size());
        for (final Message message : (List<Message>) messages) { entities.add(ChatMappers.toMessage(message)); }
        return entities;
    }

    private CompletableSource buildSyncCompletable(final Date localFrom, final Date localTo,
                                          final ChatRoom room, final List entities) {

        // The save is always included, even for an empty page; the span record is added only when
        // both bounds are known.
        final List<Completable> completables = new ArrayList<>();
        completables.add(database.saveRooms(entities));

        Date from = null;
        Date to = null;
        boolean syncCompleted = false;

        final List ids = new ArrayList(entities.size());
        if (!entities.isEmpty()) {

            // The messages are stored ordered by its timestamp descending
            from = ((SpeakerTables) entities.get(entities.size() - 1)).getTimestamp();
            // With timestamps 30, 20, 10 in that order, from becomes 10 (the last element) and to
            // becomes 30 (the first element).
            to = ((SpeakerTables) entities.get(0)).getTimestamp();

            // Collect the ids of the stored messages
            ids.addAll(CollectionsKt.map(entities, SpeakerTables::getId));

            // syncCompleted is true only when the page had messages; for an empty page it stays
            // false, and createRoom runs only if the local fallbacks supply both bounds.
            syncCompleted = true;
        }

        // Local bounds are used only when the page gave none; on the queued path both are null, so
        // an empty page writes no span record.
        from = from != null ? from : localFrom;
        to = to != null ? to : localTo;

        if (from != null && to != null) {
            completables.add(database.createRoom(room.getId(), from, to, syncCompleted, ids));
        }

        // The DAO combines all collected Completables; a span record is never built without the
        // save of the same page.
        return database.mergeCompletables(completables);
    }

    /**
     * Value key for distinct(): two requests are equal when both chat id and date match, compared
     * null-safely through Objects.equals.
     */
    private static class SyncRequest {

        final String chatId;
        final Date date;

        private SyncRequest(final String chatId, final Date date) {
            this.chatId = chatId;
            this.date = date;
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final SyncRequest other = (SyncRequest) obj;
            return Objects.equals(chatId, other.chatId) && Objects.equals(date, other.date);
        }

        @Override
        public int hashCode() {
            return Objects.hash(chatId, date);
        }
    }
}
