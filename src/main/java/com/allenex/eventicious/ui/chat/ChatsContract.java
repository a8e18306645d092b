package com.allenex.eventicious.ui.chat;

import com.brarotix.adapter.diff.Diff;

import com.allenex.eventicious.ui.common.back.BackHandler;
import com.brarotix.adapter.diff.DiffItem;

import io.reactivex.Observable;

import java.util.List;

/**
 * Contracts of the chat list: the view with its contact search overlay, the presenter, the model
 * of the event's chat rooms and the navigator that opens a chat.
 */
interface ChatsContract {

    interface ChatView extends BackHandler {
        /**
         * commands may be null; the list is then refreshed as a whole.
         */
        void showChats(List<DiffItem> items, Diff.Result commands);

        void showEmptyState();

        void openSearch();

        void clearSearch();

        /**
         * True while the search overlay is open.
         */
        boolean hasSearchText();

        /**
         * True while the search overlay is opening or closing.
         */
        boolean isSearchOpen();

        @Override
        boolean onBackPressed();
    }

    interface ChatPresenter {
        void attach(ChatView view);

        void detach();

        /**
         * The toolbar's navigation button.
         */
        void onBack();

        /**
         * @return true when the press was consumed by the search overlay.
         */
        boolean onBackPressed();

        void onChatClick(ChatItem item);

        void onSearchOpened();
    }

    interface ChatsModel {
        /**
         * The chat rooms of the current event, the latest conversation first, each named by the
         * attendee it is held with.
         */
        Observable<List<ChatItem>> observeChats();
    }

    interface ChatNavigator {
        void openChat(long eventId, long attendeeId, String name);

        void goBack();
    }
}
