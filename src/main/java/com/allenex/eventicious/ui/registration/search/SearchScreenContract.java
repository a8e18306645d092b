/*
 * Contracts between the parts of the search screen: the view the presenter drives, the navigator
 * it calls, the presenter the view talks to, and the interactor that holds the data and state
 * changes. The navigator, presenter and interactor each extend a shared registration contract.
 */
package com.allenex.eventicious.ui.registration.search;

import com.brarotix.adapter.AdapterItem;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.ui.registration.base.RegistrationContracts;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

import io.reactivex.Single;

import java.util.List;

interface SearchScreenContract {

    interface SearchScreenView {

        /**
         * Called by the presenter on attach, before any items are set.
         */
        void setItemBinder(SearchContract.ItemBinder binder);

        void setItems(List<AdapterItem> items);

        void setSignUpVisible(boolean visible);

        /**
         * Set to false while a pin request runs and back to true when it ends.
         */
        void setSignUpEnabled(boolean enabled);

        /**
         * Set to true when the list load starts and to false once it ends, whether it succeeded or
         * failed.
         */
        void setLoadingState(boolean loading);

        /**
         * Takes a string resource id, not text.
         */
        void showError(int message);

        void showPendingStatus();
    }

    interface SearchViewContract extends RegistrationContracts.Navigator {

        void goToSignup();

        void goToConfirmation(RegConfirmationKey confirmationKey);

        void goToSignIn();
    }

    interface SearchPresenterContract extends RegistrationContracts.ScreenView {

        void attachView(SearchScreenView view);

        void detachView();

        void skip();
    }

    interface SearchInteractor extends RegistrationContracts.Presenter {

        Single<List<SearchContract.SearchItemData>> loadItems();

        /**
         * Resolves the pin status for the attendee within the current event.
         */
        Single<PinStatus> requestPin(String attendeeId);

        /**
         * The presenter applies the result as the sign-up area's visibility.
         */
        Single<Boolean> hasUnconfirmedContacts();

        void setAttendeeId(String attendeeId);

        void setContact(String contact);

        void setContactType(ProfileSearchItem.ContactType type);

        /**
         * Adds the flags to the AttendeeModel's contact flags. The presenter passes 8, which
         * marks the attendee as found in the list.
         */
        void setLoading(int loadingVisibility);
    }

}
