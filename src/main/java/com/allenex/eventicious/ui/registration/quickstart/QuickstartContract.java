/*
 * Declares the four roles of the quickstart sign-in screen. The interactor fetches the card's data
 * and performs the quick login, and the presenter reacts to view events. The view exposes display
 * toggles, and the router moves to the menu or registration screens. QuickstartScreen builds one
 * of each and wires them together.
 */
package com.allenex.eventicious.ui.registration.quickstart;

import com.allenex.eventicious.api.model.user.QuickstartInfo;
import com.allenex.eventicious.ui.registration.base.RegistrationContracts;
import com.allenex.eventicious.ui.registration.common.PostAuth;

import io.reactivex.Single;

interface QuickstartContract {

    interface QuickstartInteractor extends RegistrationContracts.Presenter {

        Single<QuickstartInfo> getQuickstartInfo();

        Single<PostAuth.Action> getPostAuthAction();
    }

    interface QuickstartPresenter extends RegistrationContracts.ScreenView {

        void attachView(QuickstartContract.QuickstartView view);

        void detachView();

        void onRetryClicked();

        void onChangeUserClicked();

        /**
         * Action 1 is sent by the login button and 2 by the edit button.
         */
        void onActionClicked(int action);

        /**
         * Receives the same action code that showErrorDialog was given.
         */
        void onErrorDismissed(int action);
    }

    interface QuickstartView {

        void showCard();

        void hideCard();

        void showLoading();

        void hideLoading();

        void showLoginProgress();

        void hideLoginProgress();

        void showEditProgress();

        void hideEditProgress();

        void showLoadingError();

        void hideLoadingError();

        /**
         * message is a string resource id; action is returned to the presenter when the dialog's
         * OK button is pressed.
         */
        void showErrorDialog(int action, int message);

        void setName(String name);

        void setPhoto(String image);

        void setCompanyAndPosition(String company, String position);

        void setChangeUserEnabled(boolean enabled);

        void setLoginEnabled(boolean enabled);

        void setEditEnabled(boolean enabled);
    }

    interface QuickstartRouter extends RegistrationContracts.Navigator {

        void openMenu();

        void openRegistration();

        void replaceWithRegistration();
    }
}
