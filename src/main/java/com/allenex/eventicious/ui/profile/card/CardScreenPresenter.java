/*
 * Connects the card view to its data. Attaching subscribes to the profile, the leave signal and
 * the QR code, delivering each on the main thread, and detaching disposes all of them together.
 * User actions pass straight to the navigator, except terms, which first load the terms text. The
 * view is held only by the subscriptions, not in a field, so nothing reaches it after detachView.
 */
package com.allenex.eventicious.ui.profile.card;

import android.graphics.Bitmap;

import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardNavigator;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardPresenter;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardSource;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import ooo.shpyu.R;

final class CardScreenPresenter implements CardPresenter {
    private final CardSource source;
    private final CardNavigator navigator;

    /**
     * clear() disposes the current subscriptions but keeps the container usable, so attach and
     * detach can repeat.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    CardScreenPresenter(final CardSource source, final CardNavigator navigator) {
        this.source = source;
        this.navigator = navigator;
    }

    @Override
    public void attachView(final CardView view) {
        // Loaded on the io scheduler; a failure shows the not-available error, whose OK button
        // exits the screen.
        subscriptions.add(source.getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ProfileEntity>) view::showProfile,
                        (Consumer<Throwable>) error -> CardScreenPresenter.showLoadError(view, error)));

        // Any emission sends the user back; without subscribeOn, the source is subscribed on the
        // calling thread.
        subscriptions.add(source.watchProfileLoaded()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) this::onEmptyProfile));

        // A failed render is only logged, so the code view keeps whatever it last showed.
        subscriptions.add(source.getQrCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Bitmap>) view::showQrCode, (Consumer<Throwable>) CardScreenPresenter::logQrError));
    }

    private static void showLoadError(final CardView view, final Throwable error) {
        view.showError(R.string.profile_card_profile_not_available);
    }

    private void onEmptyProfile(final Object event) {
        navigator.goBack();
    }

    private static void logQrError(final Throwable error) {
        Logger2.logException("QRCode", error);
    }

    @Override
    public void detachView() {
        subscriptions.clear();
    }

    @Override
    public void onBackClicked() {
        navigator.goBack();
    }

    @Override
    public void onEditClicked() {
        navigator.openEditProfile();
    }

    @Override
    public void onTermsClicked() {
        // Added to the same container, so it is cancelled on detach; each click adds one more
        // subscription, and openTerms runs on whatever thread the terms text arrives on.
        subscriptions.add(source.getTermsText().subscribe((Consumer<String>) navigator::openTerms));
    }

    @Override
    public void onCloseClicked() {
        navigator.exitScreen();
    }
}
