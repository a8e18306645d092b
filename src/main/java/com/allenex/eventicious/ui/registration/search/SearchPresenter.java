/*
 * Drives the search screen. On attach it loads the found profiles, puts a header row in front and
 * hands the rows to the view, then sets the sign-up area's visibility from the interactor. When a
 * row is clicked it uses the item's attendee id, contact and role to decide whether to open
 * confirmation, show an error, or request a pin and then open sign-in. All subscriptions go into
 * one CompositeDisposable that detachView clears, and the later callbacks check the view field for
 * null.
 */
package com.allenex.eventicious.ui.registration.search;

import android.text.TextUtils;

import com.brarotix.adapter.AdapterItem;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

final class SearchPresenter extends BaseSignInPresenter implements SearchContract.Router,
        SearchScreenContract.SearchPresenterContract {
    /**
     * Holds the list load, the sign-up visibility query and each pin request, so clearing it on
     * detach stops them all.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SearchScreenContract.SearchInteractor interactor;
    private final SearchScreenContract.SearchViewContract router;
    private final SearchContract.ItemBinder itemBinder;
    /**
     * Set by attachView and cleared by detachView; it is null whenever no screen is attached.
     */
    private SearchScreenContract.SearchScreenView view;

    SearchPresenter(SearchScreenContract.SearchInteractor interactor,
                    SearchScreenContract.SearchViewContract router) {
        super(interactor, router);
        this.interactor = interactor;
        this.router = router;
        // The binder routes row clicks back to onItemSelected through this presenter's Router
        // role.
        this.itemBinder = new ItemBinderImpl(this);
    }

    @Override
    public void attachView(final SearchScreenContract.SearchScreenView screen) {
        this.view = screen;
        // The binder is handed over before any items arrive, so the view can add its row delegate
        // before setItems is called.
        screen.setItemBinder(itemBinder);

        // Profiles are loaded and converted off the main thread, then delivered on the main
        // thread. doOnSubscribe shows the progress bar and doOnEvent hides it on both success and
        // error.
        disposables.add(interactor.loadItems()
                .subscribeOn(Schedulers.io())
                .map(SearchPresenter::buildItems)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> showLoading(screen, d))
                .doOnEvent((items, throwable) -> hideLoading(screen, items, throwable))
                .subscribe(screen::setItems));

        // The sign-up area's visibility follows hasUnconfirmedContacts and is applied on the main
        // thread.
        disposables.add(interactor.hasUnconfirmedContacts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(screen::setSignUpVisible));
    }

    private static void showLoading(final SearchScreenContract.SearchScreenView view, final Disposable d) {
        view.setLoadingState(true);
    }

    private static void hideLoading(final SearchScreenContract.SearchScreenView view,
                                     final List<AdapterItem> items,
                                     final Throwable throwable) {
        view.setLoadingState(false);
    }

    @Override
    public void detachView() {
        this.view = null;
        // clear disposes the running work but leaves the container usable for the next attachView.
        this.disposables.clear();
    }

    @Override
    public void skip() {
        interactor.getTracker().trackSkip();
        router.goToSignup();
    }

    private static List<AdapterItem> buildItems(final List<SearchContract.SearchItemData> items) {
        // Leaves one extra slot for the header: three items give a list of four, with the header
        // first and then the items in order.
        final List<AdapterItem> spec = new ArrayList<>(items.size() + 1);

        spec.add(new SearchHeaderAdapter.HeaderItem());

        for (final SearchContract.SearchItemData item : items) {
            spec.add(new SearchItemAdapter.ItemDisplay(item));
        }

        return spec;
    }

    @Override
    public void onItemSelected(final SearchContract.SearchItemData item) {
        // Only the name goes into the key. It is built up front because two of the branches below
        // open confirmation with it.
        final RegConfirmationKey key = new RegConfirmationKey(item.getFirstName(), item.getLastName());

        interactor.getTracker().trackAttendeeSelected();

        // The branches are checked in order. No attendee id opens confirmation. No contact type or
        // an empty contact shows an error for a speaker, and for anyone else stores the attendee
        // and opens confirmation. Only an item with both an id and a contact goes on to the pin
        // request.
        if (TextUtils.isEmpty(item.getAttendeeId())) {
            router.goToConfirmation(key);
            Logger2.log("RegSearch", "Selected attendee doesn't have attendeeId. Opening sign up screen");

        } else if (item.getContactType() == ProfileSearchItem.ContactType.NONE || TextUtils.isEmpty(item.getContactInfo())) {
            if (item.getRole() == ProfileSearchItem.Role.SPEAKER) {
                Logger2.log("RegSearch", "Selected Speaker doesn't have contact. Showing error message");

                if (view != null) {
                    view.showError(R.string.auth_confirm_error_no_contact);
                }
            } else {
                Logger2.log("RegSearch", "Selected attendee doesn't have contact. Opening sign up screen with attendeeId");

                // The attendee id and contact type are stored before navigating; the interactor
                // stores a NONE type as ANY.
                interactor.setAttendeeId(item.getAttendeeId());
                interactor.setContactType(item.getContactType());
                // 8 marks the attendee as found in the list, a sign-in method flag.
                interactor.setLoading(8);

                router.goToConfirmation(key);
            }

        } else {
            checkPin(item);
        }
    }

    private void checkPin(final SearchContract.SearchItemData item) {
        // Sign-up is disabled when the request starts and enabled again by handlePinStatus or
        // handleError. The view also blocks list touches in between, so a second row cannot be
        // picked.
        disposables.add(interactor.requestPin(item.getAttendeeId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disableSignUp)
                .subscribe(status -> handlePinStatus(item, status), this::handleError));
    }

    private void disableSignUp(final Disposable d) {
        if (view != null) {
            view.setSignUpEnabled(false);
        }
    }

    private void handlePinStatus(final SearchContract.SearchItemData item, final PinStatus status) {
        // If no screen is attached the result is ignored, and nothing is stored or opened.
        if (view == null) {
            return;
        }

        view.setSignUpEnabled(true);

        // A missing status object or missing status value is shown as the generic API error.
        if (status == null || status.getStatus() == null) {
            view.showError(R.string.error_api);
        } else {
            switch (status.getStatus()) {
                case SENT:
                    // Unlike the no-contact branch, this one also stores the contact itself before
                    // sign-in opens.
                    interactor.setAttendeeId(item.getAttendeeId());
                    interactor.setContact(item.getContactInfo());
                    interactor.setContactType(item.getContactType());
                    interactor.setLoading(8);

                    router.goToSignIn();

                    break;

                case PREMODERATION:
                    // Closing the pending dialog makes the view call goBack on the presenter.
                    view.showPendingStatus();
                    break;

                case DECLINED:
                    view.showError(R.string.auth_confirm_status_declined);
                    break;

                case REMOVED:
                    view.showError(R.string.auth_confirm_status_removed);
                    break;
            }

        }
    }

    private void handleError(final Throwable err) {
        if (view != null) {
            view.setSignUpEnabled(true);

            // NetworkException gets its own message; every other error shows the generic API one.
            if (err instanceof NetworkException) {
                view.showError(R.string.error_network);

            } else {
                view.showError(R.string.error_api);
            }
        }
    }
}
