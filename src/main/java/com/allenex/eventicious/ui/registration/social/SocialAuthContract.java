/*
 * Contract between the social sign-in view, its presenter and the profile source. The source
 * reports which providers are allowed and logs login starts. The presenter reacts to attach,
 * detach, clicks and activity results, and the view shows, hides and enables its buttons.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;

import io.reactivex.Observable;

import java.util.EnumSet;

public interface SocialAuthContract {

    interface ProfileSource {

        Observable<EnumSet<ProfileComponent.RegistrationType>> observeRegistrationTypes();

        void startFacebookAuth();

        void startVkontakteAuth();
    }

    interface Presenter {

        void onAttach(View2 view);

        void onDetach();

        void onFacebookClick();

        void onVkontakteClick();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Extends the activity callbacks so the host can hand activity results to the view, which
     * passes them on to the presenter.
     */
    interface View2 extends ActivityResults.ActivityCallbacks {

        void setPresenter(Presenter presenter);

        void setEnabled(boolean enabled);

        void setViewVisible(boolean visible);

        void setFacebookButtonVisible(boolean visible);

        void setVkontakteButtonVisible(boolean visible);
    }

}
