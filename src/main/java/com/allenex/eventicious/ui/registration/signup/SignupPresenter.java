/*
 * Pairs the two name streams into a RegConfirmationKey. It enables continue while the key is not
 * incomplete and keeps the latest key for navigation. On attach the view is given the contact
 * value as its last name, and detaching clears the subscription.
 */
package com.allenex.eventicious.ui.registration.signup;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

final class SignupPresenter extends BaseSignInPresenter implements SignupContract.Presenter {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SignupContract.ContactSource contactSource;
    private final SignupContract.Router router;
    /**
     * Null until the first combined emission. Detaching clears only the subscription, so the value
     * is kept.
     */
    private RegConfirmationKey lastInput;

    SignupPresenter(final SignupContract.ContactSource contactSource, final SignupContract.Router router) {
        super(contactSource, router);
        this.contactSource = contactSource;
        this.router = router;
    }

    @Override
    public void attachView(final SignupContract.View view) {
        view.setLastName(contactSource.getContact());

        // Both names are trimmed before pairing, so " Ann " and "Ann" give the same key.
        // combineLatest emits only after each field has emitted at least once.
        Disposable stateOutput = Observable
                .combineLatest(view.getFirstNameChanges()
                        .map(String::trim), view.getLastNameChanges()
                        .map(String::trim), RegConfirmationKey::new)
                .doOnNext(input -> updateNextState(view, input))
                .subscribe(this::saveInput);

        disposables.add(stateOutput);
    }

    private static void updateNextState(final SignupContract.View view, final RegConfirmationKey input) {
        view.setContinueEnabled(!input.isIncomplete());
    }

    private void saveInput(final RegConfirmationKey regConfirmationKey) {
        lastInput = regConfirmationKey;
    }

    @Override
    public void detachView() {
        disposables.clear();
    }

    @Override
    public void onNextClick() {
        // Clicks before any name pair has been seen are ignored.
        if (lastInput == null) {
            return;
        }
        router.navigateTo(lastInput);
    }
}
