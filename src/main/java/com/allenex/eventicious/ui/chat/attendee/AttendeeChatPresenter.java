/*
 * Loads the chat info and the event branding on the io scheduler, delivers each to the view on the
 * main thread, and keeps both subscriptions until the view disappears.
 */
package com.allenex.eventicious.ui.chat.attendee;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

class AttendeeChatPresenter implements AttendeeChatContract.Presenter {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final AttendeeChatContract.Model model;

    AttendeeChatPresenter(final AttendeeChatContract.Model model) {
        this.model = model;
    }

    @Override
    public void attachView(final AttendeeChatContract.View view) {
        disposables.add(
                model.loadChatInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(view::setChatInfo)
        );

        disposables.add(
                model.loadBranding()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(view::setBranding)
        );

        // Logs the screen once for each attach, so each appearance counts as one view.
        model.trackScreen();
    }

    @Override
    public void onViewDisappeared() {
        // clear disposes both subscriptions so late results do not reach a hidden view, and it
        // leaves the container usable for the next attachView.
        disposables.clear();
    }
}
