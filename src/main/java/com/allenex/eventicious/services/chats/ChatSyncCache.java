/*
 * Runs at most one invitation-status load per chat at a time and reports which chats have a load
 * registered. loadChat and refreshChat each fetch a RoomInvitation from the client and write its
 * status to the DAO. Both go through getOrCache, which hands every caller for the same room id one
 * shared Completable while it is registered. The registry is a map held in a BehaviorRelay, copied
 * and replaced on each change, so isPending observers see every addition and removal.
 */
package com.allenex.eventicious.services.chats;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.EventDao.ChatDao;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import garnevan.GarneVanClient;
import garnevan.data.RoomInvitation;

final class ChatSyncCache {

    private final ChatDao database;
    private final GarneVanClient client;

    private final BehaviorRelay<Map<String, Completable>> cache = BehaviorRelay.createDefault(new HashMap<>());

    ChatSyncCache(final GarneVanClient client, final ChatDao database) {
        this.client = client;
        this.database = database;

    }

    /**
     * Emits the current state at once and again on every map change. It reports true from the
     * moment a Completable is registered, even before anything subscribes to it.
     */
    Observable<Boolean> isPending(final long chatId) {
        return cache.map(map -> map.containsKey(String.valueOf(chatId)));
    }

    Completable loadChat(final long chatId) {
        final String roomId = String.valueOf(chatId);
        return getOrCache(
                roomId,
                client
                        .getUserStatus(roomId)
                        .flatMapCompletable(this::storeChat));
    }

    private CompletableSource storeChat(final RoomInvitation statusData) {
        return database.setInvitationStatus(
                statusData.getRoomId(), ChatMappers.toInvitationStatus(statusData.getStatus()));
    }

    /**
     * Shares the key space with loadChat: while a load for the same id is registered, this returns
     * that load and does not start getUserInfo.
     */
    Completable refreshChat(final long chatId) {
        final String roomId = String.valueOf(chatId);
        return getOrCache(
                roomId,
                client
                        .getUserInfo(roomId)
                        .flatMapCompletable(this::storeRefreshed));
    }

    private CompletableSource storeRefreshed(final RoomInvitation infoData) {
        return database.setInvitationStatus(
                infoData.getRoomId(), ChatMappers.toInvitationStatus(infoData.getStatus()));
    }

    private synchronized Completable getOrCache(final String roomId, final Completable source) {

        // The lookup and insert are synchronized on this object, so two callers for one id cannot
        // both create a Completable.
        final Map<String, Completable> map = cache.getValue();
        final Completable existing = map.get(roomId);
        if (existing != null) {
            return existing;
        }

        // The holder lets the doFinally lambda compare against the Completable built here, so
        // finishing an older load never evicts a newer entry for the same id.
        final Completable[] holder = new Completable[1];
        // share() makes concurrent subscribers use one upstream call. doFinally runs when that
        // upstream terminates or when the last subscriber disposes, and then removes the entry.
        final Completable single = source
                .doFinally(() -> {
                    synchronized (this) {
                        if (cache.getValue().get(roomId) == holder[0]) {
                            evictChat(roomId);
                        }
                    }
                })
                .toObservable().share()
                .flatMapCompletable(o -> Completable.complete());
        holder[0] = single;

        putEntry(roomId, single);

        return single;
    }

    private void evictChat(final String roomId) {
        removeEntry(roomId);
    }

    private synchronized void putEntry(final String roomId, final Completable observable) {

        // Copies before changing, so a map already emitted to isPending observers is never
        // modified.
        final Map<String, Completable> source = cache.getValue();
        final Map<String, Completable> map = new HashMap<>(source);

        map.put(roomId, observable);
        cache.accept(map);
    }

    private synchronized void removeEntry(final String roomId) {

        final Map<String, Completable> source = cache.getValue();
        final Map<String, Completable> map = new HashMap<>(source);
        map.remove(roomId);
        cache.accept(map);
    }
}
