/*
 * Subscribes to the model on attach, loads off the main thread and hands each list to the view on
 * the main thread, either as the empty state or as a full refresh. detach stops the stream and
 * drops the view. Back presses go first to the search overlay; the toolbar button leaves the
 * screen only when the overlay does not take the press. Chat rows and search results both open
 * through navigator.openChat.
 */
package com.allenex.eventicious.ui.chat;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.search.Search;
import com.brarotix.adapter.diff.DiffItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the event's chats and opens the chosen one. It is also the router of the contact search
 * overlay: its back arrow closes the overlay and a found contact opens a chat with them.
 */
final class ChatsPresenter implements ChatsContract.ChatPresenter, Search.Router {
    private final ChatsContract.ChatsModel model;
    private final ChatsContract.ChatNavigator navigator;
    /**
     * Holds the attach subscription. It is cleared rather than disposed on detach, so a later
     * attach can add to it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private ChatsContract.ChatView view;

    ChatsPresenter(final ChatsContract.ChatsModel model, final ChatsContract.ChatNavigator navigator) {
        this.model = model;
        this.navigator = navigator;
    }

    @Override
    public void attach(final ChatsContract.ChatView view) {
        this.view = view;

        // After an error the stream ends after logging, and the list stops updating until the next
        // attach.
        disposables.add(model.observeChats()
                .map(ChatsPresenter::toItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showChats, ChatsPresenter::logError));
    }

    private static List<DiffItem> toItems(final List<ChatItem> chats) {
        // Copies into a DiffItem list for the view; the items themselves are not changed.
        return new ArrayList<>(chats);
    }

    private void showChats(final List<DiffItem> items) {
        // The view is null once detached, so late results are dropped.
        if (view == null) {
            return;
        }

        if (items.isEmpty()) {
            view.showEmptyState();
        } else {
            // Passing no diff commands makes the view refresh the whole list.
            view.showChats(items, null);
        }
    }

    private static void logError(final Throwable error) {
        Logger2.error("ChatsPresenter", "Unable to load chats", error);
    }

    @Override
    public void detach() {
        disposables.clear();
        view = null;
    }

    @Override
    public void onBack() {
        // The toolbar button first offers the press to the search overlay and leaves the screen
        // only if it was not consumed.
        if (!onBackPressed()) {
            navigator.goBack();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (view == null) {
            return false;
        }

        // A press while the overlay is still moving is swallowed.
        if (view.isSearchOpen()) {
            return true;
        }

        // Clearing the search consumes the press, so the screen stays.
        if (view.hasSearchText()) {
            view.clearSearch();
            return true;
        }

        return false;
    }

    @Override
    public void onChatClick(final ChatItem item) {
        navigator.openChat(item.getEventId(), item.getAttendeeId(), item.getName());
    }

    @Override
    public void onSearchOpened() {
        if (view != null) {
            view.openSearch();
        }
    }

    @Override
    public void goBack() {
        // The overlay's back arrow only clears the search; unlike onBack, it never leaves the
        // screen.
        if (view != null && view.hasSearchText()) {
            view.clearSearch();
        }
    }

    @Override
    public void openItem(final EventDao.AttendeeDao.AttendeeRow item) {
        // A search row builds its name from first and last name, whereas a chat row uses the name
        // the model resolved.
        navigator.openChat(item.getEventId(), item.getId(),
                AttendeeNames.joinName(item.getFirstName(), item.getLastName()));
    }
}
