package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomData;
import com.allenex.eventicious.db.entities.ChatRoomMember;
import com.allenex.eventicious.db.entities.ChatUser;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.db.entities.LocationTables;
import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.db.entities.SpeakerTables;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Chat rooms, their members, users and messages over the shared requery store. The watch methods
 * query once and again after each commit that touches the tables they read.
 */
final class ChatRoomRepository implements EventDao.ChatDao {
    private final ReactiveEntityStore<Object> store;
    private final Scheduler scheduler;
    private final TableChangeSource changes;

    ChatRoomRepository(final ReactiveEntityStore<Object> store, final Scheduler scheduler,
                       final TableChangeSource changes) {
        this.store = store;
        this.scheduler = scheduler;
        this.changes = changes;
    }

    @Override
    public Completable runInTransaction(final Completable run) {
        return Transactions.runAllInTransaction(store, scheduler, Collections.singletonList(run));
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Completable mergeCompletables(final List<Completable> completables) {
        return Completable.merge(completables);
    }

    @Override
    public Completable replaceMessage(final ChatMessage oldMessage, final ChatMessage newMessage) {
        return deleteMessage(oldMessage.getId())
                .andThen(store.upsert((SpeakerTables) newMessage).ignoreElement());
    }

    @Override
    public Completable saveRoom(final ChatRoom room) {
        return store.upsert((RatingTables) room).ignoreElement();
    }

    @Override
    public Completable saveRoomData(final ChatRoomData room, final long userId) {
        final RatingTables entity = (RatingTables) room;
        entity.setUserId(userId);
        return store.upsert(entity).ignoreElement();
    }

    @Override
    public Completable saveRoomWithMembers(final ChatRoomData room, final List<ChatRoomMember> members) {
        final List<LocationTables> entities = new ArrayList<>(members.size());
        for (final ChatRoomMember member : members) {
            final LocationTables entity = (LocationTables) member;
            entity.setRoomId(room.getId());
            entities.add(entity);
        }
        return store.upsert((RatingTables) room).ignoreElement()
                .andThen(deleteMembers(room.getId()))
                .andThen(store.insert(entities).ignoreElement());
    }

    @Override
    public Completable updateRoom(final String roomId, final long eventId, final long userId) {
        return store.update(RatingTables.class)
                .set(RatingTables.EVENT_ID, eventId)
                .set(RatingTables.USER_ID, userId)
                .where(RatingTables.ID.eq(roomId))
                .get().single().ignoreElement();
    }

    @Override
    public Completable setInvitationStatus(final String roomId, final ChatRoom.InvitationStatus status) {
        return store.update(RatingTables.class)
                .set(RatingTables.INVITATION_STATUS, status)
                .where(RatingTables.ID.eq(roomId))
                .get().single().ignoreElement();
    }

    /**
     * The members of the room become exactly the given user ids.
     */
    @Override
    public Completable updateRoomDetails(final String roomId, final Date startDate, final Date endDate,
                                         final boolean enabled, final List<String> userIds) {
        final List<LocationTables> members = new ArrayList<>(userIds.size());
        for (final String userId : userIds) {
            final LocationTables member = new LocationTables();
            member.setId(Long.parseLong(userId));
            member.setRoomId(roomId);
            members.add(member);
        }
        return store.update(RatingTables.class)
                .set(RatingTables.START_DATE, startDate)
                .set(RatingTables.END_DATE, endDate)
                .set(RatingTables.ENABLED, enabled)
                .where(RatingTables.ID.eq(roomId))
                .get().single().ignoreElement()
                .andThen(deleteMembers(roomId))
                .andThen(store.insert(members).ignoreElement());
    }

    @Override
    public Completable saveUsers(final List<ChatUserEntity> users) {
        return store.upsert(users).ignoreElement();
    }

    @Override
    public Maybe<ChatMessage> findMessage(final String roomId, final long timestamp) {
        return store.select(SpeakerTables.class)
                .where(SpeakerTables.ROOM_ID.eq(roomId))
                .and(SpeakerTables.CREATED_AT.eq(new Date(timestamp)))
                .limit(1)
                .get().maybe().map(message -> message);
    }

    @Override
    public Observable<List<String>> findRoomIds() {
        return watch(ChatRoom.class, () -> {
            final List<String> ids = new ArrayList<>();
            for (final RatingTables room : store.select(RatingTables.class).get().toList()) {
                ids.add(room.getId());
            }
            return ids;
        });
    }

    /**
     * Emits the room held with the attendee each time it changes; nothing while there is none.
     */
    @Override
    public Observable<ChatRoom> watchRoom(final long eventId, final long userId) {
        return watch(ChatRoom.class, () -> roomsWith(eventId, userId))
                .filter(rooms -> !rooms.isEmpty())
                .map(rooms -> rooms.get(0));
    }

    @Override
    public Single<List<ChatRoom>> findRooms(final long eventId) {
        return Single.fromCallable(() -> roomsOf(eventId));
    }

    @Override
    public Single<ChatMessage> updateMessageStatus(final ChatMessage message, final ChatMessage.Status status) {
        final SpeakerTables entity = (SpeakerTables) message;
        entity.setStatus(status);
        return store.update(entity).map(updated -> updated);
    }

    @Override
    public Single<ChatRoomRow> findRoomRow(final String roomId) {
        return Single.fromCallable(() -> roomRow(roomId));
    }

    @Override
    public Single<ChatRoomRow> findRoomRowForUser(final String roomId, final long eventId, final long userId,
                                                  final String userKey) {
        return Single.fromCallable(() -> {
            final List<ChatRoom> rooms = roomsWith(eventId, userId);
            return roomRow(rooms.isEmpty() ? roomId : rooms.get(0).getId());
        });
    }

    @Override
    public Completable deleteRoom(final String roomId) {
        return deleteRooms(Collections.singletonList(roomId));
    }

    @Override
    public Completable deleteRooms(final List<String> roomIds) {
        if (roomIds.isEmpty()) {
            return Completable.complete();
        }
        return store.delete(SpeakerTables.class).where(SpeakerTables.ROOM_ID.in(roomIds)).get().single().ignoreElement()
                .andThen(store.delete(LocationTables.class).where(LocationTables.ROOM_ID.in(roomIds)).get().single().ignoreElement())
                .andThen(store.delete(RatingTables.class).where(RatingTables.ID.in(roomIds)).get().single().ignoreElement());
    }

    @Override
    public Maybe<ChatRoom> findRoom(final long eventId, final long userId) {
        return Maybe.fromCallable(() -> {
            final List<ChatRoom> rooms = roomsWith(eventId, userId);
            return rooms.isEmpty() ? null : rooms.get(0);
        });
    }

    @Override
    public Observable<List<ChatRoom>> watchRooms(final long eventId) {
        return watch(ChatRoom.class, () -> roomsOf(eventId));
    }

    @Override
    public Maybe<ChatRoom> findRoomById(final String roomId) {
        return store.select(RatingTables.class)
                .where(RatingTables.ID.eq(roomId))
                .get().maybe().map(room -> room);
    }

    /**
     * The unread messages of all rooms of the event.
     */
    @Override
    public Observable<Integer> watchCount(final long eventId) {
        return watch(ChatRoom.class, () -> {
            int count = 0;
            for (final ChatRoom room : roomsOf(eventId)) {
                count += room.getUnreadCount();
            }
            return count;
        });
    }

    @Override
    public Observable<List<Attendee>> findRoomAttendees(final String roomId) {
        return watch(ChatRoomMember.class, () -> {
            final List<Attendee> attendees = new ArrayList<>();
            final List<Long> ids = memberIds(roomId);
            if (!ids.isEmpty()) {
                attendees.addAll(store.select(AttendeeEntity.class).where(AttendeeEntity.ID.in(ids)).get().toList());
            }
            return attendees;
        });
    }

    @Override
    public Single<List<ChatMessage>> findMessages(final long eventId) {
        return Single.fromCallable(() -> {
            final List<String> roomIds = new ArrayList<>();
            for (final ChatRoom room : roomsOf(eventId)) {
                roomIds.add(room.getId());
            }
            final List<ChatMessage> messages = new ArrayList<>();
            if (!roomIds.isEmpty()) {
                messages.addAll(store.select(SpeakerTables.class)
                        .where(SpeakerTables.ROOM_ID.in(roomIds))
                        .orderBy(SpeakerTables.CREATED_AT.asc())
                        .get().toList());
            }
            return messages;
        });
    }

    @Override
    public Completable clearMessages(final String roomId) {
        return store.delete(SpeakerTables.class).where(SpeakerTables.ROOM_ID.eq(roomId))
                .get().single().ignoreElement();
    }

    @Override
    public Observable<List<ChatUser>> watchRoomUsers(final String roomId) {
        return watch(ChatRoomMember.class, () -> {
            final List<ChatUser> users = new ArrayList<>();
            final List<Long> ids = memberIds(roomId);
            if (!ids.isEmpty()) {
                users.addAll(store.select(ChatUserEntity.class).where(ChatUserEntity.ID.in(ids)).get().toList());
            }
            return users;
        });
    }

    /**
     * Emits the newest message of the room each time the messages change; nothing while there is
     * none.
     */
    @Override
    public Observable<ChatMessage> watchLastMessage(final String roomId) {
        return watch(ChatMessage.class, () -> messagesOf(roomId))
                .filter(messages -> !messages.isEmpty())
                .map(messages -> messages.get(messages.size() - 1));
    }

    @Override
    public Observable<List<ChatMessage>> watchMessages(final String roomId) {
        return watch(ChatMessage.class, () -> messagesOf(roomId));
    }

    @Override
    public Completable markAsRead(final String roomId) {
        return store.update(RatingTables.class)
                .set(RatingTables.UNREAD_COUNT, 0)
                .where(RatingTables.ID.eq(roomId))
                .get().single().ignoreElement();
    }

    private <T> Observable<T> watch(final Class<?> table, final Callable<T> query) {
        return Observable.merge(Observable.just(Collections.<Class>emptySet()),
                        changes.observeTables().filter((Set<Class> tables) -> tables.contains(table)))
                .switchMapSingle(tables -> Single.fromCallable(query));
    }

    private Completable deleteMessage(final String messageId) {
        return store.delete(SpeakerTables.class).where(SpeakerTables.ID.eq(messageId))
                .get().single().ignoreElement();
    }

    private Completable deleteMembers(final String roomId) {
        return store.delete(LocationTables.class).where(LocationTables.ROOM_ID.eq(roomId))
                .get().single().ignoreElement();
    }

    private List<ChatRoom> roomsOf(final long eventId) {
        return new ArrayList<>(store.select(RatingTables.class)
                .where(RatingTables.EVENT_ID.eq(eventId))
                .orderBy(RatingTables.LAST_MESSAGE_DATE.desc())
                .get().toList());
    }

    private List<ChatRoom> roomsWith(final long eventId, final long userId) {
        return new ArrayList<>(store.select(RatingTables.class)
                .where(RatingTables.EVENT_ID.eq(eventId))
                .and(RatingTables.USER_ID.eq(userId))
                .get().toList());
    }

    private List<ChatMessage> messagesOf(final String roomId) {
        return new ArrayList<>(store.select(SpeakerTables.class)
                .where(SpeakerTables.ROOM_ID.eq(roomId))
                .orderBy(SpeakerTables.CREATED_AT.asc())
                .get().toList());
    }

    private List<Long> memberIds(final String roomId) {
        final List<Long> ids = new ArrayList<>();
        for (final LocationTables member : store.select(LocationTables.class)
                .where(LocationTables.ROOM_ID.eq(roomId)).get().toList()) {
            ids.add(member.getId());
        }
        return ids;
    }

    /**
     * The room, the attendee it is held with (as a chat user, null if unknown) and its newest
     * message (null if none).
     */
    private ChatRoomRow roomRow(final String roomId) {
        final RatingTables room = store.select(RatingTables.class)
                .where(RatingTables.ID.eq(roomId)).get().firstOrNull();
        final ChatUserEntity user = room == null ? null : store.select(ChatUserEntity.class)
                .where(ChatUserEntity.ID.eq(room.getUserId())).get().firstOrNull();
        final List<ChatMessage> messages = messagesOf(roomId);
        return new Row(room, user, messages.isEmpty() ? null : messages.get(messages.size() - 1));
    }

    private static final class Row implements ChatRoomRow {
        private final ChatRoom room;
        private final ChatUser user;
        private final ChatMessage message;

        Row(final ChatRoom room, final ChatUser user, final ChatMessage message) {
            this.room = room;
            this.user = user;
            this.message = message;
        }

        @Override
        public ChatRoom getRoom() {
            return room;
        }

        @Override
        public ChatUser getUser() {
            return user;
        }

        @Override
        public ChatMessage getMessage() {
            return message;
        }
    }
}
