/*
 * Turns the current event into a live list of its chat rooms. A change of event id restarts the
 * room query, and each room list is sorted by latest activity. Each room is then named after its
 * stored attendee before it is emitted.
 */
package com.allenex.eventicious.ui.chat;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.attendees.AttendeeNames;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The stored chat rooms of the selected event.
 */
final class ChatsModel implements ChatsContract.ChatsModel {
    private final EventContracts.EventController events;
    private final EventDao.ChatDao chatDao;
    private final EventDao.AttendeeDao attendeeDao;

    ChatsModel(final EventContracts.EventController events, final EventDao.ChatDao chatDao,
               final EventDao.AttendeeDao attendeeDao) {
        this.events = events;
        this.chatDao = chatDao;
        this.attendeeDao = attendeeDao;
    }

    @Override
    public Observable<List<ChatItem>> observeChats() {
        // distinctUntilChanged stops repeated emissions of the same event from restarting the room
        // watch. switchMap drops the old event's rooms once the event changes. switchMapSingle
        // discards a naming pass still running when a newer room list arrives.
        return events.observeCurrentEvent()
                .map(EventContracts.EventState::getId)
                .distinctUntilChanged()
                .switchMap(chatDao::watchRooms)
                .map(ChatsModel::sortByLastMessage)
                .switchMapSingle(this::toItems);
    }

    /**
     * Names each room by the stored attendee it is held with, as the contact screen does; a room
     * whose attendee isn't stored keeps the name the chat server gave it.
     */
    private Single<List<ChatItem>> toItems(final List<ChatRoom> rooms) {
        // concatMapSingle looks rooms up one at a time and keeps the sorted order. An empty room
        // list yields an empty item list.
        return Observable.fromIterable(rooms)
                .concatMapSingle(room -> attendeeDao.findAttendeeByUser(room.getEventId(), room.getUserId())
                        .map(AttendeeNames::fullName)
                        .toSingle(room.getName())
                        .map(name -> new ChatItem(room, name)))
                .toList();
    }

    private static List<ChatRoom> sortByLastMessage(final List<ChatRoom> rooms) {
        // Sorts a copy so the list the DAO emitted is left unchanged.
        final List<ChatRoom> sorted = new ArrayList<>(rooms);
        // Comparing second to first sorts newest first; rooms active at 10:00 and 12:00 come out
        // 12:00, then 10:00. The sort is stable, so ties keep the DAO's order.
        Collections.sort(sorted, (first, second) -> lastActivity(second).compareTo(lastActivity(first)));
        return sorted;
    }

    private static Date lastActivity(final ChatRoom room) {
        if (room.getLastMessageDate() != null) {
            return room.getLastMessageDate();
        }

        // With neither date, a room counts as active at the epoch and so falls below rooms with
        // later dates.
        return room.getCreatedAt() != null ? room.getCreatedAt() : new Date(0);
    }
}
