package com.allenex.eventicious.ui.chat.attendee;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Both loads go into one composite, so onViewDisappeared handles them together.
 */
class AttendeeChatPresenter implements AttendeeChatContract.Presenter {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final AttendeeChatContract.Model model;

    AttendeeChatPresenter(final AttendeeChatContract.Model model) {
        this.model = model;
    }

    @Override
    public void attachView(final AttendeeChatContract.View view) {
        // Each load is subscribed on a background scheduler and observed on the main thread,
        // because the view callbacks touch widgets.
        disposables.a(
                model.loadChatInfo()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .e(view::setChatInfo)
        );

        disposables.a(
                model.loadBranding()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .e(view::setBranding)
        );

        // Tracking runs on every attach, so each appearance of the view logs the screen once.
        model.trackScreen();
    }

    @Override
    public void onViewDisappeared() {
        disposables.c();
    }
}
