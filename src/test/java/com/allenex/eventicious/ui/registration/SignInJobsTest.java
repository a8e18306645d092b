package com.allenex.eventicious.ui.registration;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.confirmation.ConfirmationScreen;
import com.allenex.eventicious.ui.registration.name.NameScreen;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;
import com.allenex.eventicious.ui.registration.search.SearchScreen;
import com.allenex.eventicious.ui.registration.signin.SignInScreen;
import com.allenex.eventicious.ui.registration.signup.SignupScreen;

import com.allenex.eventicious.ui.AppRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flow.History;
import ooo.shpyu.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8, 9 and 10 through the registration screens of event 101 of the replacement backend:
 * find one's attendee record and get a PIN, sign in with it, and sign up as a new attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private static final long EVENT = 101;

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        rig.app().getReports().accept().blockingAwait();
        rig.selectEvent(EVENT);
    }

    @After
    public void stop() {
        rig.stop();
    }

    private static RegistrationCommonKey key() {
        return new RegistrationCommonKey(0, 1, 0, new HistoryParcel(History.single(new MenuKey())),
                new HistoryParcel(History.single(new MenuKey())));
    }

    private void searchName(final String lastName) {
        rig.show(new NameScreen(key()));
        final EditText input = rig.view(R.id.reg_name_input);
        input.setText(lastName);
        rig.<ProgressButton>view(R.id.reg_name_button).performClick();
    }

    /** Job 8: the last name finds the attendee; choosing them sends a PIN and opens PIN entry. */
    private String findAttendeeAndGetPin() {
        searchName("Ivanov");
        rig.waitFor(() -> rig.top() instanceof SearchScreen);

        final RecyclerView list = rig.view(R.id.reg_search_list);
        rig.waitFor(() -> AppRig.withText(list, "Boris") != null);
        AppRig.rowOf(AppRig.withText(list, "Boris")).performClick();

        rig.waitFor(() -> rig.top() instanceof SignInScreen);
        final String pin = rig.backend.lastPin(EVENT, 5002);
        assertNotNull("no PIN was sent", pin);
        return pin;
    }

    @Test
    public void attendeeFoundByNameGetsAPinAndSignsInWithIt() {
        final String pin = findAttendeeAndGetPin();
        assertFalse(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(EVENT));

        // Job 9: a full PIN signs in by itself, then the welcome follows the saved history
        final EditText input = rig.view(R.id.enter_id_input);
        input.setText(pin);

        rig.waitFor(() -> rig.app().getAuth().getCurrentUserStore().hasCurrentUser(EVENT));
        rig.waitFor(() -> rig.top() instanceof OnboardingScreen);
        assertTrue(rig.backend.lastPin(EVENT, 5002) == null);
    }

    @Test
    public void wrongPinKeepsTheScreenAndSignsNobodyIn() {
        final String pin = findAttendeeAndGetPin();
        final EditText input = rig.view(R.id.enter_id_input);
        input.setText(pin.equals("999999") ? "999998" : "999999");

        rig.waitFor(() -> input.getText().length() == 0);
        assertTrue(rig.top() instanceof SignInScreen);
        assertFalse(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(EVENT));
    }

    /** Job 10: nobody of that name: sign up with a name and an e-mail, then a PIN is sent. */
    @Test
    public void newAttendeeSignsUpAndGetsAPin() {
        searchName("Newman");
        rig.waitFor(() -> rig.top() instanceof SignupScreen);

        rig.<EditText>view(R.id.reg_signup_name_first).setText("Nora");
        rig.<EditText>view(R.id.reg_signup_name_last).setText("Newman");
        rig.view(R.id.reg_signup_name_button_continue).performClick();
        rig.waitFor(() -> rig.top() instanceof ConfirmationScreen);

        // the event takes SMS and e-mail; SMS comes first, the switch turns to e-mail
        rig.view(R.id.reg_confirmation_switch_type).performClick();
        rig.<EditText>view(R.id.reg_confirmation_email_input).setText("nora.newman@mail.example");
        rig.<ProgressButton>view(R.id.reg_confirmation_register).performClick();

        rig.waitFor(() -> rig.top() instanceof SignInScreen);
        final String attendeeId = rig.app().getApiClient().getProfileService()
                .searchProfiles(EVENT, "Nora Newman").blockingGet().get(0).getAttendeeId();
        assertNotNull("no PIN was sent", rig.backend.lastPin(EVENT, Long.parseLong(attendeeId)));
    }
}
