/*
 * Updates the local chat room tables from one user's server subscription list and applies a live
 * feed of room changes. syncRoom resolves a direct room id, opens the live update observer and
 * fetches subscriptions changed since a per-user version kept in StateStore. It then collapses
 * duplicate entries per room and turns the result into Actions whose Completables the DAO merges;
 * the last of these writes the newest update time back as the version. Room inserts, updates and
 * removals that arrive later go through handleUpdate, and each runs in its own transaction.
 * Message loading is delegated to a ChatMessageSync that this object creates and disposes.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.EventDao.ChatDao;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.LocationTables;
import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.StateStore;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import garnevan.GarneVanClient;
import garnevan.data.Room;
import garnevan.data.RoomDeleted;
import garnevan.data.RoomUpdate;
import garnevan.data.RoomsUpdate;

final class ChatRoomsSync {

    /**
     * Formatted with the user id, so each account keeps its own stored version.
     */
    private static final String PREFERENCE_LATEST_ROOMS_VERSION = "rooms-version-%s";
    private static final String LOG_TAG = "Chat";

    private final Account account;
    private final ChatDao database;
    private final StateStore preferences;
    private final GarneVanClient client;

    /**
     * Every message fetch for synced and inserted rooms goes through this instance.
     */
    private final ChatMessageSync messages;
    /**
     * Holds the live room-update observers started by subscribeRoom.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    ChatRoomsSync(final Account account,
                  final ChatDao database,
                  final StateStore preferences,
                  final GarneVanClient client) {
        this.account = account;
        this.database = database;
        this.client = client;
        this.preferences = preferences;

        messages = new ChatMessageSync(database, client);
    }

    Completable syncRoom(final String roomId) {

        // subscribeRoom runs as a side effect before the fetch, so the live feed stays open even
        // if later steps fail, and each call opens another observer for roomId. Nothing is fetched
        // or written until the returned Completable is subscribed.
        return client
                .getDirectRoomId(roomId)
                .doOnSuccess(rid -> onRoomSynced(roomId, rid))
                .flatMap(rid -> fetchRoomsSince(rid))
                .map(this::mergeDuplicates)
                .flatMap(this::combineRooms)
                .flatMapCompletable(database::mergeCompletables);
    }

    private void onRoomSynced(final String roomId, final String rid) {
        subscribeRoom(roomId);
    }

    private SingleSource<RoomsUpdate> fetchRoomsSince(final String rid) {
        // Uses the stored version as the since argument; this is Date(0) on the first run.
        return client.getSubscriptionsSince(loadVersion());
    }

    private SingleSource<List<Completable>> combineRooms(final RoomsUpdate roomsUpdate) {

        // All four sources must succeed; an error in any of them fails the sync before any Action
        // is performed.
        return Single.zip(
                buildRoomActions(roomsUpdate.getRooms()),
                toChatActions(roomsUpdate.getDeleted()),
                buildSyncActions(account, roomsUpdate.getRooms(), roomsUpdate.getDeleted()),
                latestVersion(roomsUpdate),
                this::collectActions);
    }

    private List collectActions(final List roomActions, final List chatActions,
                                final List syncActions, final Date latestUpdating) {

        // The capacity holds one slot per action plus the trailing version commit.
        final List actions = new ArrayList(
                roomActions.size() + chatActions.size() + syncActions.size() + 1);

        for (final Action actionEntry : (List<Action>) roomActions) {
            actions.add(actionEntry.perform());
        }

        for (final Action actionEntry : (List<Action>) chatActions) {
            actions.add(actionEntry.perform());
        }

        for (final Action actionEntry : (List<Action>) syncActions) {
            actions.add(actionEntry.perform());
        }

        // fromAction defers the write, so the version is stored only when the merged Completable
        // reaches and runs this element.
        actions.add(Completable.fromAction(() -> commitVersion(latestUpdating)));

        return actions;
    }

    private void commitVersion(final Date latestUpdating) {
        storeVersion(latestUpdating);
    }

    private Single<List<RoomUpdater>> buildRoomActions(final List<Room> rooms) {
        // Only DIRECT rooms get a RoomUpdater. For each one, members and recent messages are
        // fetched together through zip. Every fetchMessages call goes through
        // ChatMessageSync.loadMessages, so it also starts that class's live observers for the
        // room.
        return
                Observable
                        .fromIterable(rooms)
                        .filter(ChatRoomsSync::isDirect)
                        .map(ChatMappers::toRoom)
                        .flatMapSingle(this::loadRoomActions)
                        .toList();
    }

    private static boolean isDirect(final Room room) {
        return room.getType() == Room.Type.DIRECT;
    }

    private SingleSource loadRoomActions(final RatingTables ratingTables) {

        return Single.zip(
                fetchMembers(ratingTables.getRoomId()),
                fetchMessages(ratingTables.getRoomId()),
                (locations, speakers) -> createRoomAction(ratingTables, locations, speakers));
    }

    private RoomUpdater createRoomAction(final RatingTables ratingTables,
                                         final List<LocationTables> locations,
                                         final List<SpeakerTables> speakers) {
        // The current user id is passed so RoomUpdater adds the user to the room before the other
        // members.
        return new RoomUpdater(account.getUserId(), database, ratingTables, locations, speakers);
    }

    private Single<List<ChatRemover>> toChatActions(final List<RoomDeleted> rooms) {
        // Each deleted room becomes a ChatRemover without any network call.
        return Observable
                .fromIterable(rooms)
                .map(RoomDeleted::getRoomId)
                .map(this::deleteChatAction)
                .toList();
    }

    private ChatRemover deleteChatAction(final String chatId) {
        return new ChatRemover(database, chatId);
    }

    private Single<List<MessagesSaver>> buildSyncActions(final Account account,
                                                final List<Room> rooms,
                                                final List<RoomDeleted> chats) {

        final ChatDao dao = database;

        // Picks stored rooms that have the user as a member and that this update does not mention.
        // Pending rooms are dropped, then the ids of every updated room (direct or not) and every
        // deleted room are removed. Example: stored non-pending a, b and c, with update rooms [b]
        // and deleted [c], leave a, whose messages are reloaded and saved.
        return dao
                .findMemberRooms(account.getUserId())
                .map(ChatRoomsSync::filterPending)
                .map(ChatRoomsSync::extractIds)
                .map(roomIds -> excludeIds(rooms, roomIds))
                .map(roomIds -> excludeChatIds(chats, roomIds))
                .flatMapObservable(Observable::fromIterable)
                .flatMapSingle(this::fetchMessages)
                .map(this::newPersistAction)
                .toList();
    }

    private static ArrayList filterPending(final List rooms) {
        // Works on a copy, so the list returned by the DAO is not changed.
        final ArrayList filtered = new ArrayList(rooms);
        CollectionsKt.retainAll(filtered, room -> isNotPending((ChatRoom) room));
        return filtered;
    }

    private static Boolean isNotPending(final ChatRoom room) {
        return room.getStatus() != ChatRoom.Status.PENDING;
    }

    private static List extractIds(final ArrayList rooms) {
        return CollectionsKt.map(rooms, ChatRoom::getId);
    }

    private static List excludeIds(final List rooms, final List roomIds) {
        // minus removes every occurrence of each listed id from roomIds.
        return CollectionsKt.minus(roomIds, CollectionsKt.map(rooms, Room::getId));
    }

    private static List<String> excludeChatIds(final List chats, final List roomIds) {
        return CollectionsKt.minus(roomIds, CollectionsKt.map(chats, RoomDeleted::getRoomId));
    }

    private MessagesSaver newPersistAction(final List messages) {
        return new MessagesSaver(database, messages);
    }

    private Single<Date> latestVersion(final RoomsUpdate update) {

        // Reads the stored version when zip subscribes, then raises it to the newest updatedAt
        // among the rooms.
        return Single
                .fromCallable(this::loadVersion)
                .map(last -> latestRoomDate(update, last));
    }

    private static Date latestRoomDate(final RoomsUpdate roomsUpdate, final Date last) {

        // Example: a stored 100 and rooms updated at 90, 150 and null give 150. Null and older
        // times are skipped, and deletion times are not considered.
        Date date = last;
        for (final Room room : roomsUpdate.getRooms()) {

            final Date roomVersion = room.getUpdatedAt();
            if (roomVersion != null && roomVersion.compareTo(date) > 0) {
                date = roomVersion;
            }
        }

        return date;
    }

    void enqueueMessages(final String chatId, final Date date) {
        // Forwards to the owned ChatMessageSync, which drops a request equal to an earlier one.
        messages.enqueue(chatId, date);
    }

    void dispose() {
        // Stops the live room feeds first, then the message observers owned by ChatMessageSync.
        disposables.dispose();
        messages.dispose();
    }

    private void subscribeRoom(final String chatId) {

        // Non-direct updates are dropped, and each remaining update becomes an Action run in its
        // own transaction. An error anywhere is logged and ends this observer, so later updates
        // for the chat are not applied until subscribeRoom runs again.
        final Disposable saver = client
                .observeRoomUpdates(chatId)
                .filter(ChatRoomsSync::isDirectUpdate)
                .flatMapSingle(this::handleUpdate)
                .flatMapCompletable(this::runAction)
                .subscribe(Functions.EMPTY_ACTION, ChatRoomsSync::logError);

        disposables.add(saver);
    }

    private static boolean isDirectUpdate(final RoomUpdate update) {
        return update.getRoom().getType() == Room.Type.DIRECT;
    }

    private SingleSource<? extends Action> handleUpdate(final RoomUpdate roomUpdate) {

        // INSERTED fetches members and messages and sets an unread count. UPDATED reloads members
        // only and saves no messages. REMOVED deletes the room, and any other type becomes a
        // no-op.
        switch (roomUpdate.getType()) {

            case INSERTED:
                return Single
                        .just(roomUpdate)
                        .map(RoomUpdate::getRoom)
                        .map(ChatMappers::toRoom)
                        .flatMap(room -> insertRoom(roomUpdate, room));

            case UPDATED:
                return Single
                        .just(roomUpdate)
                        .map(RoomUpdate::getRoom)
                        .map(ChatMappers::toRoom)
                        .flatMap(this::updateRoom);

            case REMOVED:
                return Single
                        .just(roomUpdate)
                        .map(RoomUpdate::getRoom)
                        .map(Room::getId)
                        .map(this::removeChatAction);

            default:
                return Single.just(new EmptyAction());
        }
    }

    private SingleSource insertRoom(final RoomUpdate roomUpdate, final RatingTables room) {

        // Both fetches use the id from the raw update rather than from the mapped row.
        return Single.zip(
                fetchMembers(roomUpdate.getRoom().getId()),
                fetchMessages(roomUpdate.getRoom().getId()),
                (locations, speakers) -> createInsertAction(room, locations, speakers));
    }

    private UnreadUpdater createInsertAction(final RatingTables room,
                                             final List<LocationTables> locations,
                                             final List<SpeakerTables> speakers) {
        return new UnreadUpdater(account, database, room, locations, speakers);
    }

    private SingleSource updateRoom(final RatingTables ratingTables) {

        // Only members are fetched; the message list handed to RoomUpdater is empty.
        return fetchMembers(ratingTables.getRoomId()).map(locationModels ->
                createUpdateAction(ratingTables, locationModels));
    }

    private RoomUpdater createUpdateAction(final RatingTables ratingTables,
                                           final List<LocationTables> models) {
        return new RoomUpdater(
                account.getUserId(), database, ratingTables, models, Collections.emptyList());
    }

    private ChatRemover removeChatAction(final String chatId) {
        return new ChatRemover(database, chatId);
    }

    private CompletableSource runAction(final Action action) {
        return database.runInTransaction(action.perform());
    }

    private static void logError(final Throwable throwable) {
        Logger.logException(LOG_TAG, throwable);
    }

    private Single<List<LocationTables>> fetchMembers(final String roomId) {
        // Members are mapped to LocationTables rows for storage.
        return client
                .getRoomMembers(roomId)
                .map(ChatMappers::toLocations);
    }

    private Single<List<SpeakerTables>> fetchMessages(final String roomId) {
        return messages
                .loadMessages(roomId)
                .map(ChatMappers::toMessages);
    }

    private Date loadVersion() {
        // A missing key yields 0, so the first sync passes Date(0) as the since value.
        return new Date(preferences.getLong(String.format(Locale.US,
                PREFERENCE_LATEST_ROOMS_VERSION, account.getUserId()), 0));
    }

    private void storeVersion(final Date version) {
        // A null version is stored as 0, which sends the next sync back to Date(0).
        preferences.putLong(String.format(Locale.US,
                PREFERENCE_LATEST_ROOMS_VERSION, account.getUserId()),
                version != null ? version.getTime() : 0);
    }

    // Keeps only the most recent update or deletion for each room.
    private RoomsUpdate mergeDuplicates(final RoomsUpdate roomsUpdate) {

        // Keyed by room id. Room and RoomDeleted entries share the map, so an update and a
        // deletion of the same room compete by time.
        final HashMap cache = new HashMap();

        for (final Object object : CollectionsKt.plus(roomsUpdate.getRooms(), roomsUpdate.getDeleted())) {

            String key = null;
            Date updateDate = null;
            if (object instanceof Room) {
                final Room room = (Room) object;
                updateDate = room.getUpdatedAt();
                key = room.getId();
            } else if (object instanceof RoomDeleted) {
                final RoomDeleted delete = (RoomDeleted) object;
                updateDate = delete.getDeletedAt();
                key = delete.getRoomId();
            }

            // Entries without an id or a time are left out of the result entirely.
            if (key == null || updateDate == null) {
                continue;
            }

            if (!cache.containsKey(key)) {
                cache.put(key, object);
                continue;
            }

            final Object cached = cache.get(key);

            // The later time wins. On equal times the entry seen first stays, and rooms are
            // iterated before deletions, so an update beats a deletion with the same time.
            // Example: r1 updated at 10 and deleted at 11 keeps only the deletion.
            if (cached instanceof Room) {
                final Room room = (Room) cached;
                if (room.getUpdatedAt() != null && room.getUpdatedAt().before(updateDate)) {
                    cache.put(key, object);
                }
            }

            if (cached instanceof RoomDeleted) {
                final RoomDeleted deleted = (RoomDeleted) cached;
                if (deleted.getDeletedAt() != null && deleted.getDeletedAt().before(updateDate)) {
                    cache.put(key, object);
                }
            }
        }

        final ArrayList<Room> updated = new ArrayList<>();
        final ArrayList<RoomDeleted> deleted = new ArrayList<>();

        // HashMap iteration order is unspecified, so the result lists do not follow the input
        // order.
        for (final Object object : cache.values()) {

            if (object instanceof Room) {
                updated.add((Room) object);
            }

            if (object instanceof RoomDeleted) {
                deleted.add((RoomDeleted) object);
            }
        }

        // The server version is carried over unchanged; only the lists are rebuilt.
        return new RoomsUpdate(roomsUpdate.getVersion(), updated, deleted);
    }

    /**
     * Each Action describes its writes as a Completable, and nothing is written until that
     * Completable is subscribed.
     */
    private interface Action {
        Completable perform();
    }

    private static class ChatRemover implements Action {

        final String chatId;

        private final ChatDao database;

        private ChatRemover(final ChatDao database, final String chatId) {

            this.database = database;
            this.chatId = chatId;
        }

        @Override
        public Completable perform() {
            return database.deleteRoom(chatId);
        }
    }

    /**
     * The writes run in sequence: the current user is added as a member, then the fetched members,
     * then the messages.
     */
    private static class RoomUpdater implements Action {

        private final long userId;
        private final ChatDao database;
        private final RatingTables room;
        private final List<LocationTables> members;
        private final List<SpeakerTables> messages;

        private RoomUpdater(final long userId, final ChatDao database,
                            final RatingTables room, final List<LocationTables> members,
                            final List<SpeakerTables> messages) {

            this.userId = userId;
            this.database = database;
            this.room = room;
            this.members = members;
            this.messages = messages;
        }

        @Override
        public Completable perform() {
            return database
                    .addMember(room, userId)
                    .andThen(database.addMembers(room, members).andThen(database.saveRooms(messages)));
        }
    }

    /**
     * Used for newly inserted rooms. It counts messages not written by the current user and sets
     * that as the room's unread count before saving members and messages. Example: 5 messages, 2
     * of them by the user, give 3.
     */
    private static class UnreadUpdater implements Action {

        private final Account account;
        private final ChatDao database;
        private final RatingTables room;
        private final List<LocationTables> members;
        private final List<SpeakerTables> messages;

        private UnreadUpdater(final Account account, final ChatDao database,
                              final RatingTables room, final List<LocationTables> members,
                              final List<SpeakerTables> messages) {

            this.account = account;
            this.database = database;
            this.room = room;
            this.members = members;
            this.messages = messages;
        }

        @Override
        public Completable perform() {

            return Observable
                    .fromIterable(messages)
                    .filter(this::isFromOtherUser)
                    .count()
                    .map(Long::intValue)
                    .flatMapCompletable(this::applyUnread);
        }

        private boolean isFromOtherUser(final SpeakerTables message) {
            return !Objects.equals(message.getUserId(), account.getUserId());
        }

        private CompletableSource applyUnread(final Integer count) {
            // Changes the room object passed in before the writes run.
            room.setUnreadCount(count);
            return database.addMembers(room, members).andThen(database.saveRooms(messages));
        }
    }

    /**
     * Returned for update types other than INSERTED, UPDATED and REMOVED, so the pipeline still
     * receives an Action.
     */
    private static class EmptyAction implements Action {
        @Override
        public Completable perform() {
            return Completable.complete();
        }
    }

    /**
     * Saves messages reloaded for stored rooms that the update did not mention.
     */
    private static class MessagesSaver implements Action {

        private final ChatDao database;
        private final List<SpeakerTables> messages;

        private MessagesSaver(final ChatDao database, final List<SpeakerTables> messages) {
            this.database = database;
            this.messages = messages;
        }

        @Override
        public Completable perform() {
            return database.saveRooms(messages);
        }
    }
}
