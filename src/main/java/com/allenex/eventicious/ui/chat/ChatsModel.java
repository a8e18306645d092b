package com.allenex.eventicious.ui.chat;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Observable;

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

    ChatsModel(final EventContracts.EventController events, final EventDao.ChatDao chatDao) {
        this.events = events;
        this.chatDao = chatDao;
    }

    @Override
    public Observable<List<ChatRoom>> observeChats() {
        return events.observeCurrentEvent()
                .map(EventContracts.EventState::getId)
                .distinctUntilChanged()
                .switchMap(chatDao::watchRooms)
                .map(ChatsModel::sortByLastMessage);
    }

    private static List<ChatRoom> sortByLastMessage(final List<ChatRoom> rooms) {
        final List<ChatRoom> sorted = new ArrayList<>(rooms);
        Collections.sort(sorted, (first, second) -> lastActivity(second).compareTo(lastActivity(first)));
        return sorted;
    }

    private static Date lastActivity(final ChatRoom room) {
        if (room.getLastMessageDate() != null) {
            return room.getLastMessageDate();
        }

        return room.getCreatedAt() != null ? room.getCreatedAt() : new Date(0);
    }
}
