/*
 * Keeps the local chat cache in requery entities: RatingTables rows are rooms, LocationTables rows
 * are room members (a room id plus the member id and name), SpeakerTables rows are messages,
 * ChatUserEntity rows are users, and CategoryRecord rows give a signed-in attendee's profile.
 * Interface types passed in are cast to these entity classes, so callers must hand over objects of
 * those classes. An outgoing message starts in watchRoomParticipants as a PENDING message, in a
 * new PENDING room when none exists; watchMessagesByEvent lists unsynced messages, and when the
 * server's room arrives through addMember or addMembers, saveSyncedRoom moves a matching PENDING
 * room's messages into it.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.CategoryRecord;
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
import io.requery.BlockingEntityStore;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Chat rooms, their members, users and messages over the shared requery store. The watch methods
 * query once and again after each commit that touches the tables they read. A room belongs to the
 * signed-in attendees among its members; its event and the attendee it is held with follow from
 * the stored profile of such a member.
 */
final class ChatRoomRepository implements EventDao.ChatDao {
    /**
     * Shared requery store; the blocking methods work through its toBlocking() view.
     */
    private final ReactiveEntityStore<Object> store;
    /**
     * Returned by getScheduler and used as the scheduler of runInTransaction.
     */
    private final Scheduler scheduler;
    /**
     * Source of the sets of tables each commit touched; watch re-queries on them.
     */
    private final TableChangeSource changes;

    ChatRoomRepository(final ReactiveEntityStore<Object> store, final Scheduler scheduler,
                       final TableChangeSource changes) {
        this.store = store;
        this.scheduler = scheduler;
        this.changes = changes;
    }

    @Override
    public Completable runInTransaction(final Completable run) {
        // Wraps the one Completable in the list form that Transactions.runAllInTransaction takes.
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
        // The old id is deleted first, so the new message lands as a fresh row even when both
        // share an id; in the other order a shared id would delete the new row.
        return deleteMessage(oldMessage.getId())
                .andThen(store.upsert((SpeakerTables) newMessage).ignoreElement());
    }

    @Override
    public Completable saveRoom(final ChatRoom room) {
        return store.upsert((RatingTables) room).ignoreElement();
    }

    @Override
    public Completable saveRoomData(final ChatRoomData room, final long userId) {
        // The given object is changed in place: it takes userId as the attendee the room is held
        // with before the upsert.
        final RatingTables entity = (RatingTables) room;
        entity.setUserId(userId);
        return store.upsert(entity).ignoreElement();
    }

    @Override
    public Completable saveRoomWithMembers(final ChatRoomData room, final List<ChatRoomMember> members) {
        final List<LocationTables> entities = new ArrayList<>(members.size());
        for (final ChatRoomMember member : members) {
            // The cast needs LocationTables objects, and each given member is changed in place to
            // carry the room id.
            final LocationTables entity = (LocationTables) member;
            entity.setRoomId(room.getId());
            entities.add(entity);
        }
        // Upsert the room, delete all its member rows, then insert the given ones; inserting
        // before the delete would let the delete remove them too.
        return store.upsert((RatingTables) room).ignoreElement()
                .andThen(deleteMembers(room.getId()))
                .andThen(store.insert(entities).ignoreElement());
    }

    /**
     * A chat push for the room reached the signed-in attendee userId of the event: the room, if
     * known, is the event's and has the attendee as a member.
     */
    @Override
    public Completable updateRoom(final String roomId, final long eventId, final long userId) {
        return Completable.fromAction(() -> {
            final BlockingEntityStore<Object> db = store.toBlocking();
            // The update count tells whether the room is stored: for an unknown room id it is 0
            // and no member row is added.
            if (db.update(RatingTables.class)
                    .set(RatingTables.EVENT_ID, eventId)
                    .where(RatingTables.ID.eq(roomId))
                    .get().value() > 0) {
                addMemberRow(db, roomId, userId, null);
            }
        });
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
        // The ids are parsed when the method is called, so a non-numeric id throws
        // NumberFormatException before any Completable is returned.
        for (final String userId : userIds) {
            final LocationTables member = new LocationTables();
            member.setId(Long.parseLong(userId));
            member.setRoomId(roomId);
            members.add(member);
        }
        // Same order as saveRoomWithMembers: the room's span and flag first, then all member rows
        // deleted, then the new ones inserted.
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

    /**
     * The room's first message that the user has not read: the oldest of its unread count of
     * newest messages not sent by the user; nothing when the room holds no unread message.
     */
    @Override
    public Maybe<ChatMessage> findMessage(final String roomId, final long userId) {
        // Messages from others are taken newest first and the offset skips unreadCount - 1 of
        // them: with 3 unread, offset 2 yields the third newest, the oldest unread. The filter
        // keeps the offset from going negative; with fewer such messages stored than the count,
        // the Maybe is empty.
        return findRoomById(roomId).filter(room -> room.getUnreadCount() > 0)
                .flatMap(room -> store.select(SpeakerTables.class)
                        .where(SpeakerTables.ROOM_ID.eq(roomId))
                        .and(SpeakerTables.SENDER_ID.ne(userId))
                        .orderBy(SpeakerTables.CREATED_AT.desc())
                        .limit(1).offset(room.getUnreadCount() - 1)
                        .get().maybe().map(message -> message));
    }

    @Override
    public Observable<List<String>> findRoomIds() {
        // Re-queried whenever a commit's table set contains ChatRoom.class.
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
        // roomsWith has no order, so with several rooms for the pair the first row returned wins.
        return watch(ChatRoom.class, () -> roomsWith(eventId, userId))
                .filter(rooms -> !rooms.isEmpty())
                .map(rooms -> rooms.get(0));
    }

    @Override
    public Single<List<ChatRoom>> findRooms(final long eventId) {
        // Rooms of the event, the one with the most recent last message first.
        return Single.fromCallable(() -> roomsOf(eventId));
    }

    @Override
    public Single<ChatMessage> updateMessageStatus(final ChatMessage message, final ChatMessage.Status status) {
        // The given message is changed in place and the store's updated entity is emitted.
        final SpeakerTables entity = (SpeakerTables) message;
        entity.setStatus(status);
        return store.update(entity).map(updated -> updated);
    }

    @Override
    public Single<ChatContext> findRoomRow(final String roomId) {
        return Single.fromCallable(() -> roomRow(roomId));
    }

    @Override
    public Single<ChatContext> findRoomRowForUser(final String roomId, final long eventId, final long userId,
                                                  final String userKey) {
        return Single.fromCallable(() -> {
            // A stored room with the attendee takes precedence over roomId; roomId is used only
            // when there is none.
            final List<ChatRoom> rooms = roomsWith(eventId, userId);
            return roomRow(rooms.isEmpty() ? roomId : rooms.get(0).getId());
        });
    }

    @Override
    public Completable deleteRoom(final String roomId) {
        // Messages and member rows go before the room row, so no row keeps the deleted room's id.
        return store.delete(SpeakerTables.class).where(SpeakerTables.ROOM_ID.eq(roomId)).get().single().ignoreElement()
                .andThen(deleteMembers(roomId))
                .andThen(store.delete(RatingTables.class).where(RatingTables.ID.eq(roomId)).get().single().ignoreElement());
    }

    /**
     * Deletes the messages with these ids (the ones the server reports deleted).
     */
    @Override
    public Completable deleteRooms(final List<String> messageIds) {
        // No ids means no statement runs at all.
        if (messageIds.isEmpty()) {
            return Completable.complete();
        }
        return store.delete(SpeakerTables.class).where(SpeakerTables.ID.in(messageIds)).get().single().ignoreElement();
    }

    /**
     * Emits the owner's room with the attendee each time it changes; nothing while there is none.
     */
    @Override
    public Observable<ChatRoom> findRoom(final long userId, final long ownerId) {
        return watch(ChatRoom.class, () -> {
            final RatingTables room = roomOf(ownerId, userId);
            // roomOf takes the owner first, so the arguments are swapped here.
            return room == null ? Collections.<ChatRoom>emptyList() : Collections.<ChatRoom>singletonList(room);
        })
                .filter(rooms -> !rooms.isEmpty())
                .map(rooms -> rooms.get(0));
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
        // Sums the unread counts: rooms with 2 and 5 unread give 7.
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
        // Re-run when member rows change; member ids without a stored attendee are left out, and a
        // room without members yields an empty list without a second query.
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
            // Messages of every room of the event in one list, oldest first, not grouped by room.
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
        // Like findRoomAttendees but with chat users; members without a stored chat user are left
        // out.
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
        // messagesOf sorts oldest first, so the last element is the newest.
        return watch(ChatMessage.class, () -> messagesOf(roomId))
                .filter(messages -> !messages.isEmpty())
                .map(messages -> messages.get(messages.size() - 1));
    }

    @Override
    public Observable<List<ChatMessage>> watchMessages(final String roomId) {
        // Each emission is a fresh list from messagesOf, reversed in place to newest first.
        return watch(ChatMessage.class, () -> messagesOf(roomId)).doOnNext(Collections::reverse);
    }

    @Override
    public Completable markAsRead(final String roomId) {
        // Only the counter is reset; no message row is touched.
        return store.update(RatingTables.class)
                .set(RatingTables.UNREAD_COUNT, 0)
                .where(RatingTables.ID.eq(roomId))
                .get().single().ignoreElement();
    }

    @Override
    public Single<ChatContext> watchRoomParticipants(final String roomId, final long senderId, final long recipientId,
                                                     final String text) {
        // Everything inside runs in one transaction, so a new room, its two member rows and the
        // message are stored together or not at all.
        final BlockingEntityStore<Object> db = store.toBlocking();
        return Single.fromCallable(() -> db.runInTransaction(() -> {
            final Date now = new Date();
            // The room is looked up by roomId, then by sender as owner and recipient as attendee;
            // a null roomId skips the first step.
            RatingTables room = roomId == null ? null : roomById(roomId);
            if (room == null) {
                room = roomOf(senderId, recipientId);
            }
            if (room == null) {
                room = new RatingTables();
                room.setId(UUID.randomUUID().toString());
                // The event comes from the sender's stored profile, 0 without one; the room is
                // held with the recipient.
                room.setEventId(eventOf(senderId));
                room.setUserId(recipientId);
                room.setType(ChatRoom.ChatType.DIRECT);
                room.setStatus(ChatRoom.Status.PENDING);
                room.setInvitationStatus(ChatRoom.InvitationStatus.WAITING);
                room.setCreatedAt(now);
                db.insert(room);
                // Both sides become members so that roomOf finds this room for the same pair next
                // time.
                addMemberRow(db, room.getId(), senderId, null);
                addMemberRow(db, room.getId(), recipientId, null);
            }
            // The message gets a local UUID and PENDING status; a room made here is PENDING too
            // until saveSyncedRoom folds it into the server's room.
            final SpeakerTables message = new SpeakerTables();
            message.setId(UUID.randomUUID().toString());
            message.setRoomId(room.getId());
            message.setSenderId(senderId);
            message.setText(text);
            message.setType(ChatMessage.MessageType.UNSPECIFIED);
            message.setStatus(ChatMessage.Status.PENDING);
            message.setCreatedAt(now);
            message.setUpdatedAt(now);
            db.insert(message);
            // The row carries the room, the recipient as a chat user (built from a member row name
            // when not stored) and the new message.
            return new Row(room, userOf(room.getUserId()), message);
        }));
    }

    @Override
    public Maybe<ChatContext> watchRoomState(final String messageId) {
        // A null from the callable completes the Maybe empty: an unknown message id, or a message
        // whose room is gone.
        return Maybe.fromCallable(() -> {
            final SpeakerTables message = store.select(SpeakerTables.class)
                    .where(SpeakerTables.ID.eq(messageId)).get().firstOrNull();
            final RatingTables room = message == null ? null : roomById(message.getRoomId());
            return room == null ? null : new Row(room, userOf(room.getUserId()), message);
        });
    }

    @Override
    public Completable leaveRoom(final String messageId) {
        // Only the message with this id is deleted; rooms and member rows stay.
        return deleteMessage(messageId);
    }

    @Override
    public Completable addMember(final ChatRoom room, final long userId) {
        return Completable.fromAction(() -> {
            final BlockingEntityStore<Object> db = store.toBlocking();
            // The member row comes first so saveSyncedRoom counts userId among the room's members;
            // userId is also the owner it falls back on.
            addMemberRow(db, room.getId(), userId, null);
            saveSyncedRoom(db, (RatingTables) room, userId);
        });
    }

    @Override
    public Completable addMembers(final ChatRoom room, final List<? extends ChatRoomMember> members) {
        return Completable.fromAction(() -> {
            final BlockingEntityStore<Object> db = store.toBlocking();
            for (final ChatRoomMember member : members) {
                // Names given here overwrite stored ones; no owner is passed, so saveSyncedRoom
                // takes the owner only from a stored profile.
                addMemberRow(db, room.getId(), member.getId(), member.getName());
            }
            saveSyncedRoom(db, (RatingTables) room, null);
        });
    }

    @Override
    public Completable saveRooms(final List<? extends ChatMessage> messages) {
        final List<SpeakerTables> entities = new ArrayList<>(messages.size());
        for (final ChatMessage message : messages) {
            entities.add((SpeakerTables) message);
        }
        // Each message must be a SpeakerTables entity.
        return store.upsert(entities).ignoreElement();
    }

    @Override
    public Completable createRoom(final String roomId, final Date from, final Date to, final boolean complete,
                                  final List<String> messageIds) {
        return Completable.fromAction(() -> {
            final BlockingEntityStore<Object> db = store.toBlocking();
            // Stores from, to and complete on the room before its history in that span is pruned.
            db.update(RatingTables.class)
                    .set(RatingTables.START_DATE, from)
                    .set(RatingTables.END_DATE, to)
                    .set(RatingTables.ENABLED, complete)
                    .where(RatingTables.ID.eq(roomId))
                    .get().value();
            // Only SYNCED messages inside the span are checked, and those whose id is missing from
            // messageIds are deleted: with a, b and c synced in the span and messageIds holding a
            // and c, b goes. Messages not yet SYNCED stay.
            for (final SpeakerTables message : db.select(SpeakerTables.class)
                    .where(SpeakerTables.ROOM_ID.eq(roomId))
                    .and(SpeakerTables.STATUS.eq(ChatMessage.Status.SYNCED))
                    .and(SpeakerTables.CREATED_AT.between(from, to))
                    .get().toList()) {
                if (!messageIds.contains(message.getId())) {
                    db.delete(message);
                }
            }
        });
    }

    @Override
    public Single<List<ChatMessage>> watchMessagesByEvent(final long senderId) {
        // The sender's messages not yet SYNCED, oldest first, whatever their room or event.
        return Single.fromCallable(() -> new ArrayList<>(store.select(SpeakerTables.class)
                .where(SpeakerTables.SENDER_ID.eq(senderId))
                .and(SpeakerTables.STATUS.ne(ChatMessage.Status.SYNCED))
                .orderBy(SpeakerTables.CREATED_AT.asc())
                .get().toList()));
    }

    @Override
    public Single<List<ChatRoom>> findMemberRooms(final long userId) {
        // Rooms in which the user has a member row; an empty list when there is none.
        return Single.fromCallable(() -> {
            final List<String> roomIds = new ArrayList<>();
            for (final LocationTables member : store.select(LocationTables.class)
                    .where(LocationTables.ID.eq(userId)).get().toList()) {
                roomIds.add(member.getRoomId());
            }
            final List<ChatRoom> rooms = new ArrayList<>();
            if (!roomIds.isEmpty()) {
                rooms.addAll(store.select(RatingTables.class).where(RatingTables.ID.in(roomIds)).get().toList());
            }
            return rooms;
        });
    }

    @Override
    public Maybe<ChatRoom> findRoomByKey(final long userId, final long ownerId) {
        return Maybe.fromCallable(() -> roomOf(ownerId, userId));
    }

    private RatingTables roomById(final String roomId) {
        return store.select(RatingTables.class).where(RatingTables.ID.eq(roomId)).get().firstOrNull();
    }

    /**
     * The owner's room with the attendee: the synced one if there is one, else one still PENDING.
     */
    private RatingTables roomOf(final long ownerId, final long userId) {
        RatingTables found = null;
        for (final RatingTables room : store.select(RatingTables.class)
                .where(RatingTables.USER_ID.eq(userId)).get().toList()) {
            // The first room with the owner as member is taken and only a SYNCED room replaces it:
            // PENDING then SYNCED yields the SYNCED one, and so does SYNCED then PENDING. Each
            // candidate room costs one member query.
            if (memberIds(room.getId()).contains(ownerId)
                    && (found == null || room.getStatus() == ChatRoom.Status.SYNCED)) {
                found = room;
            }
        }
        return found;
    }

    /**
     * The event of the attendee's stored profile, 0 without one.
     */
    private long eventOf(final long attendeeId) {
        final CategoryRecord profile = store.select(CategoryRecord.class)
                .where(CategoryRecord.ID.eq(attendeeId)).get().firstOrNull();
        return profile == null ? 0 : profile.getEventId();
    }

    /**
     * The chat user of the id, with the name a room member row has if it isn't stored.
     */
    private ChatUser userOf(final long userId) {
        final ChatUserEntity stored = store.select(ChatUserEntity.class)
                .where(ChatUserEntity.ID.eq(userId)).get().firstOrNull();
        if (stored != null) {
            return stored;
        }
        // Not stored: the entity built here is never saved, and its name comes from any member row
        // of that id, in whatever room.
        final ChatUserEntity user = new ChatUserEntity();
        user.setId(userId);
        final LocationTables member = store.select(LocationTables.class)
                .where(LocationTables.ID.eq(userId)).limit(1).get().firstOrNull();
        user.setName(member == null ? null : member.getName());
        return user;
    }

    /**
     * Adds the user to the room's members; a member already there only takes the given name.
     */
    private void addMemberRow(final BlockingEntityStore<Object> db, final String roomId, final long userId,
                              final String name) {
        final LocationTables stored = db.select(LocationTables.class)
                .where(LocationTables.ROOM_ID.eq(roomId))
                .and(LocationTables.ID.eq(userId))
                .get().firstOrNull();
        if (stored == null) {
            final LocationTables member = new LocationTables();
            member.setId(userId);
            member.setName(name);
            member.setRoomId(roomId);
            db.insert(member);
        } else if (name != null) {
            stored.setName(name);
            db.update(stored);
        }
    }

    /**
     * Saves a room as the server sent it. Its event and the attendee it is held with come from
     * the member with a stored profile (else the owner given, else the stored row); the loaded
     * span of its history stays, and so does a stored last message date the server's is not newer
     * than. A PENDING room of the same owner and attendee hands its messages over and goes.
     */
    private void saveSyncedRoom(final BlockingEntityStore<Object> db, final RatingTables room, final Long ownerId) {
        final RatingTables stored = roomById(room.getId());
        final List<Long> members = memberIds(room.getId());
        // The first member with a stored profile is the signed-in side: its id becomes the owner
        // and its event the room's.
        final CategoryRecord profile = members.isEmpty() ? null : db.select(CategoryRecord.class)
                .where(CategoryRecord.ID.in(members)).get().firstOrNull();
        final Long owner = profile != null ? Long.valueOf(profile.getId()) : ownerId;
        room.setEventId(profile != null ? profile.getEventId() : stored != null ? stored.getEventId() : 0);
        // Start from the stored attendee (0 for a new room); each member other than the owner then
        // overwrites it, so with members 10 and 20 and a profile for 10 the room is held with 20,
        // and with more members the last other one wins. With no owner the loop changes nothing.
        room.setUserId(stored != null ? stored.getUserId() : 0);
        for (final Long member : members) {
            if (owner != null && member.longValue() != owner) {
                room.setUserId(member);
            }
        }
        // The stored span and flag win over the server's values; a stored last message date stays
        // when the server sent none or an older one.
        if (stored != null) {
            room.setStartDate(stored.getStartDate());
            room.setEndDate(stored.getEndDate());
            room.setEnabled(stored.isEnabled());
            if (stored.getLastMessageDate() != null && (room.getLastMessageDate() == null
                    || stored.getLastMessageDate().after(room.getLastMessageDate()))) {
                room.setLastMessageDate(stored.getLastMessageDate());
            }
        }
        db.upsert(room);

        // Without an owner no PENDING room can be matched to this one.
        if (owner == null) {
            return;
        }
        // A PENDING room, other than this one, with the same attendee and the owner as member
        // hands its messages over by room id, then loses its member rows and its own row; this is
        // how a locally started chat joins the server's room.
        for (final RatingTables pending : db.select(RatingTables.class)
                .where(RatingTables.USER_ID.eq(room.getUserId()))
                .and(RatingTables.STATUS.eq(ChatRoom.Status.PENDING))
                .get().toList()) {
            if (!pending.getId().equals(room.getId()) && memberIds(pending.getId()).contains(owner)) {
                db.update(SpeakerTables.class)
                        .set(SpeakerTables.ROOM_ID, room.getId())
                        .where(SpeakerTables.ROOM_ID.eq(pending.getId()))
                        .get().value();
                db.delete(LocationTables.class).where(LocationTables.ROOM_ID.eq(pending.getId())).get().value();
                db.delete(pending);
            }
        }
    }

    private <T> Observable<T> watch(final Class<?> table, final Callable<T> query) {
        // The empty set emitted at once runs the first query on subscribe; later runs come only
        // with commits whose table set holds the given class, and switchMapSingle drops a run
        // still in progress when a newer change arrives.
        return Observable.merge(Observable.just(Collections.<Class>emptySet()),
                        changes.observeTables().filter((Set<Class> tables) -> tables.contains(table)))
                .switchMapSingle(tables -> Single.fromCallable(query));
    }

    private Completable deleteMessage(final String messageId) {
        return store.delete(SpeakerTables.class).where(SpeakerTables.ID.eq(messageId))
                .get().single().ignoreElement();
    }

    private Completable deleteMembers(final String roomId) {
        // Removes every member row of the room.
        return store.delete(LocationTables.class).where(LocationTables.ROOM_ID.eq(roomId))
                .get().single().ignoreElement();
    }

    private List<ChatRoom> roomsOf(final long eventId) {
        // Newest last message first; shared by the event lists, the unread count and findMessages.
        return new ArrayList<>(store.select(RatingTables.class)
                .where(RatingTables.EVENT_ID.eq(eventId))
                .orderBy(RatingTables.LAST_MESSAGE_DATE.desc())
                .get().toList());
    }

    private List<ChatRoom> roomsWith(final long eventId, final long userId) {
        // Rooms of the event held with the attendee, in no set order.
        return new ArrayList<>(store.select(RatingTables.class)
                .where(RatingTables.EVENT_ID.eq(eventId))
                .and(RatingTables.USER_ID.eq(userId))
                .get().toList());
    }

    private List<ChatMessage> messagesOf(final String roomId) {
        // Oldest first; watchLastMessage and roomRow take the last element, and watchMessages
        // reverses the list.
        return new ArrayList<>(store.select(SpeakerTables.class)
                .where(SpeakerTables.ROOM_ID.eq(roomId))
                .orderBy(SpeakerTables.CREATED_AT.asc())
                .get().toList());
    }

    private List<Long> memberIds(final String roomId) {
        // Member ids in row order; a room without member rows gives an empty list.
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
    private ChatContext roomRow(final String roomId) {
        final RatingTables room = store.select(RatingTables.class)
                .where(RatingTables.ID.eq(roomId)).get().firstOrNull();
        final ChatUserEntity user = room == null ? null : store.select(ChatUserEntity.class)
                .where(ChatUserEntity.ID.eq(room.getUserId())).get().firstOrNull();
        // The newest message comes from the room's full message list, so each call reads all of
        // that room's messages.
        final List<ChatMessage> messages = messagesOf(roomId);
        return new Row(room, user, messages.isEmpty() ? null : messages.get(messages.size() - 1));
    }

    /**
     * Holder of the three values ChatContext exposes; any of them may be null, depending on the
     * method that built it.
     */
    private static final class Row implements ChatContext {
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
