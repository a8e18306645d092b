/*
 * Resolves the chat room linked to one notification within one event by reading the notification's
 * room id and then looking the room up under the event id. It offers two shapes: a one-shot Maybe
 * chain and an Observable that follows changes to the notification.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.EventDao.ChatDao;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.Observable;
import io.reactivex.Maybe;

public final class DbChatRoomSource implements ChatServices.ChatRoomSource {

    private final long notificationId;

    private final long eventId;

    private final NotificationDao notificationDao;

    private final ChatDao chatDao;

    public DbChatRoomSource(long notificationId, long eventId, NotificationDao notificationDao, ChatDao chatDao) {
        this.notificationId = notificationId;
        this.eventId = eventId;
        this.notificationDao = notificationDao;
        this.chatDao = chatDao;
    }

    @Override
    public Maybe<ChatRoom> roomsFlow() {
        // A Maybe chain, so it yields at most one room; if the notification or the room is not
        // found, the result completes empty.
        return this.notificationDao.watchById(this.notificationId)
                .map(ProfileEntity::getRoomId)
                .flatMap((io.reactivex.functions.Function<Long, io.reactivex.MaybeSource<? extends ChatRoom>>) roomId -> this.chatDao.findRoomByKey(this.eventId, roomId));
    }

    @Override
    public Observable<ChatRoom> roomsObservable() {
        // switchMap drops the lookup for an earlier room id whenever the notification emits again,
        // so only rooms for the latest room id are emitted.
        return this.notificationDao.findNotification(this.notificationId)
                .map(ProfileEntity::getRoomId)
                .switchMap(roomId -> this.chatDao.findRoom(this.eventId, roomId));
    }
}
