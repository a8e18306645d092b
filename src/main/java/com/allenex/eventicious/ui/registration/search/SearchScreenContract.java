package com.allenex.eventicious.ui.registration.search;

import com.delegates.adapter.Item;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.ui.registration.base.BaseContract;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

import io.reactivex.s;

import java.util.List;

/**
 * Contracts for the search screen: the view the presenter drives, the navigation it calls, the
 * presenter the view talks to, and the data layer behind it.
 */
interface SearchScreenContract {

    interface SearchScreenView {

        void setItemBinder(SearchContract.ItemBinder binder);

        void setItems(List<Item> items);

        void setSignUpVisible(boolean visible);

        void setSignUpEnabled(boolean enabled);

        void setLoadingState(boolean loading);

        /**
         * message is a string resource id, not literal text.
         */
        void showError(int message);

        void showPendingStatus();
    }

    interface SearchViewContract extends BaseContract.Navigator {

        void goToSignup();

        void goToConfirmation(RegConfirmationKey confirmationKey);

        void goToSignIn();
    }

    interface SearchPresenterContract extends BaseContract.ScreenView {

        void attachView(SearchScreenView view);

        void detachView();

        void skip();
    }

    interface SearchInteractor extends BaseContract.Presenter {

        s<List<SearchContract.SearchItemData>> loadItems();

        s<PinStatus> requestPin(String attendeeId);

        s<Boolean> hasUnconfirmedContacts();

        void setAttendeeId(String attendeeId);

        void setContact(String contact);

        void setContactType(ProfileSearchItem.ContactType type);

        /**
         * The value is handed to AttendeeModel unchanged. The presenter passes 8, which is
         * View.GONE.
         */
        void setLoading(int loadingVisibility);
    }

}
