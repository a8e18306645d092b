/*
 * Signs in to event 101, switches to event 102 and starts registration the way the app does, which
 * must open the quickstart card for the existing account. The test follows the "change user" path
 * through the info and PIN screens and back, checking that each back icon stands out when drawn.
 * It also checks that browsing this path signs nobody in to event 102. A tap on the card's login
 * button must then sign in to 102 and open onboarding.
 */
package com.allenex.eventicious.ui.registration;

import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.registration.common.DefaultStepNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;
import com.allenex.eventicious.ui.registration.signin.SignInScreen;

import com.allenex.eventicious.ui.AppRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ooo.shpyu.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Registration in an event starts with "continue as …" when the attendee is signed in to
 * another event on this device (the registration info screen otherwise: SignInJobsTest starts there).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickstartJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        // Completes the reports accept call before each test, so it cannot hold up the screens
        // under test.
        rig.app().getReports().accept().blockingAwait();
    }

    @After
    public void stop() {
        rig.stop();
    }

    private void startRegistration() {
        final App.AppComponent app = rig.app();
        // The presenter is built from the same stores and navigator the app uses, so the first
        // screen is the one the app would choose.
        final RegistrationContract.StartPresenter start = new RegistrationStatePresenter(
                app.getEventsStorage().getController(), app.getDatabase().getPageStore(),
                app.getDatabase().getSyncStore(), new DefaultStepNavigator(rig.activity));
        // subscribe does not wait; the tests poll for the resulting screen instead.
        start.proceed().subscribe();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAccountOfAnotherEventContinuesInThisOne() {
        rig.app().getApiClient().getProfileService().getPinStatus(101, "5002").blockingGet();
        // The account exists only for event 101 at this point.
        rig.app().getAuth().getAuthService().loginWithPin(101, rig.backend.lastPin(101, 5002)).blockingGet();

        rig.selectEvent(102);
        startRegistration();
        rig.waitFor(() -> rig.top() instanceof QuickstartScreen);
        // The card shows the 101 account's first name once it has loaded.
        rig.waitFor(() -> AppRig.withText(rig.view(R.id.quickstart_card_content), "Boris") != null);

        // Another account's steps, the info and the PIN entry, lead back by icons that stand out
        // from the event's blue, to the card again
        rig.view(R.id.quickstart_change_user).performClick();
        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);
        final View infoBack = rig.navigationButton(R.id.registration_toolbar);
        // A contrast of at least 3 against the toolbar is required for the icon.
        assertTrue(AppRig.standsOut(rig.drawn(infoBack)) >= 3);
        rig.view(R.id.registration_button_login).performClick();
        rig.waitFor(() -> rig.top() instanceof SignInScreen);
        final View pinBack = rig.navigationButton(R.id.enter_id_toolbar);
        assertTrue(AppRig.standsOut(rig.drawn(pinBack)) >= 3);
        // The PIN screen's back button returns to the info screen, and the info screen's back
        // button returns to the card.
        pinBack.performClick();
        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);
        rig.navigationButton(R.id.registration_toolbar).performClick();
        rig.waitFor(() -> rig.top() instanceof QuickstartScreen);

        final ViewGroup card = rig.view(R.id.quickstart_card_content);
        rig.waitFor(() -> AppRig.withText(card, "Boris") != null);
        // Walking the other-account path and back must not sign anyone in to 102.
        assertFalse(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(102));

        rig.<ProgressButton>view(R.id.quickstart_card_login).performClick();
        rig.waitFor(() -> rig.top() instanceof OnboardingScreen);
        // Only the card's login button creates the signed-in user for event 102.
        assertTrue(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(102));
    }
}
