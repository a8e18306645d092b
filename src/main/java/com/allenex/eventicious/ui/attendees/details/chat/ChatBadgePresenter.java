package com.allenex.eventicious.ui.attendees.details.chat;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.chats.ChatServices;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;

import java.util.Locale;

final class ChatBadgePresenter implements Tab.BadgeSource {
    private final ChatServices.ChatRoomSource chatServices;

    ChatBadgePresenter(final ChatServices.ChatRoomSource chatServices) {
        this.chatServices = chatServices;
    }

    @Override
    public Observable<CharSequence> observe() {
        return chatServices.roomsObservable()
                .map(ChatRoom::getUnreadCount)
                .map(ChatBadgePresenter::formatBadgeCount);
    }

    private static CharSequence formatBadgeCount(final Integer unreadCount) {
        if (unreadCount > 0) {
            return String.format(Locale.US, "%d", Math.min(unreadCount, 99));
        } else {
            return "";
        }
    }
}
