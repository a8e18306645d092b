package com.allenex.eventicious.ui.registration;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.country.CountryKey;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.common.DefaultStepNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.confirmation.ConfirmationScreen;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.name.NameScreen;
import com.allenex.eventicious.ui.registration.onboarding.OnboardingScreen;
import com.allenex.eventicious.ui.registration.search.SearchScreen;
import com.allenex.eventicious.ui.registration.signin.SignInScreen;
import com.allenex.eventicious.ui.registration.signup.SignupScreen;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Through the registration screens of event 101 of the replacement backend: find
 * one's attendee record and get a PIN, sign in with it, sign up as a new attendee, and the social
 * sign-in buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobsTest {
    private static final long EVENT = 101;

    private AppRig rig;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // event 101's primary colour is dark, event 102's pale; 102 takes registrations as 101
        // does (its profile neither required nor closed)
        final File data = AppRig.copyData(folder.newFolder("data"));
        AppRig.edit(data, "content/101/en/EventSettings.json", "\"color\": \"#2E7D32\"", "\"color\": \"#4A1457\"");
        AppRig.edit(data, "content/102/en/EventSettings.json", "\"color\": \"#1565C0\", \"theme\": \"light\"", "\"color\": \"#FFF59D\", \"theme\": \"dark\"");
        AppRig.edit(data, "content/102/en/EventSettings.json", "\"required\": true, \"closed\": true", "\"required\": false, \"closed\": false");
        rig = new AppRig(data);
        rig.app().getReports().accept().blockingAwait();
        rig.selectEvent(EVENT);
    }

    @After
    public void stop() {
        rig.stop();
    }

    /** Registration starts as the app starts it (no account on this device: the info screen). */
    private void openName() {
        final App.AppComponent app = rig.app();
        new RegistrationStatePresenter(app.getEventsStorage().getController(), app.getDatabase().getPageStore(),
                app.getDatabase().getSyncStore(), new DefaultStepNavigator(rig.activity)).proceed().subscribe();
        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);
        rig.view(R.id.registration_button_register).performClick();
        rig.waitFor(() -> rig.top() instanceof NameScreen);
    }

    private void searchName(final String lastName) {
        openName();
        final EditText input = rig.view(R.id.reg_name_input);
        final ProgressButton next = rig.view(R.id.reg_name_button);
        final TextView label = next.findViewById(R.id.button_label);
        // with no name the button is drawn unlike with one, its label still readable; with a name the
        // label reads on the drawn fill
        rig.settle(() -> !next.isEnabled());
        final int[] empty = rig.drawn(next);
        assertTrue(ColorUtils.calculateContrast(label.getCurrentTextColor(), fill(next, empty)) >= 3);
        input.setText(lastName);
        rig.settle(next::isEnabled);
        final int[] typed = rig.drawn(next);
        assertFalse(Arrays.equals(empty, typed));
        assertTrue(ColorUtils.calculateContrast(label.getCurrentTextColor(), fill(next, typed)) >= 4.5);
        next.performClick();
    }

    /** The button's fill as drawn halfway down, left of its label. */
    private static int fill(final ProgressButton button, final int[] drawn) {
        return drawn[button.getHeight() / 2 * button.getWidth() + button.findViewById(R.id.button_label).getLeft() / 2];
    }

    /** The last name finds the attendee; choosing them sends a PIN and opens PIN entry. */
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

    /**
     * The steps' toolbars as their state gives them: the first step of an event whose profile is not
     * required shows the menu button, the next ones a back button that goes back a step.
     */
    @Test
    public void theFirstStepShowsTheMenuButtonAndTheNextABackButton() {
        openName();
        final View back = rig.navigationButton(R.id.reg_name_toolbar);
        final int[] backDrawn = rig.drawn(back);
        assertTrue(AppRig.standsOut(backDrawn) >= 3);
        back.performClick();
        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);

        final int[] menuDrawn = rig.drawn(rig.navigationButton(R.id.registration_toolbar));
        assertTrue(AppRig.standsOut(menuDrawn) >= 3);
        assertFalse(Arrays.equals(backDrawn, menuDrawn));
    }

    /**
     * "Skip" takes the colour of the toolbar's icon: on the dark colour of event 101 and the pale
     * one of event 102 it reads on each step that shows it, and a tap still skips registration.
     */
    @Test
    public void skipReadsOnADarkAndAPaleEventColour() {
        for (final long event : new long[] {EVENT, 102}) {
            rig.selectEvent(event);
            searchName("Petrova");
            rig.waitFor(() -> rig.top() instanceof SearchScreen);
            skipReads(R.id.reg_search_toolbar);
            AppRig.rowOf(rig.shown(R.id.reg_search_list, "Anna")).performClick();
            rig.waitFor(() -> rig.top() instanceof SignInScreen);
            skipReads(R.id.enter_id_toolbar);
            // back through the search to the name, whose back icon still stands out
            for (final Class<?> step : new Class<?>[] {SearchScreen.class, NameScreen.class}) {
                rig.activity.onBackPressed();
                rig.waitFor(() -> step.isInstance(rig.top()));
            }
            skipReads(R.id.reg_name_toolbar);
            assertTrue(AppRig.standsOut(rig.drawn(rig.navigationButton(R.id.reg_name_toolbar))) >= 3);
            signUp();
            skipReads(R.id.reg_confirmation_toolbar);
            rig.activity.onBackPressed();
            rig.waitFor(() -> rig.top() instanceof SignupScreen);
            skipReads(R.id.reg_signup_name_toolbar).performClick();
            rig.waitFor(() -> rig.top() instanceof MenuKey);
        }
    }

    /** The step's "Skip", which stands out from the toolbar it is drawn on. */
    private View skipReads(final int toolbarId) {
        final ViewGroup toolbar = rig.view(toolbarId);
        rig.settle(() -> AppRig.withText(toolbar, "Skip") != null && AppRig.withText(toolbar, "Skip").isShown());
        final View skip = AppRig.withText(toolbar, "Skip");
        assertTrue(AppRig.standsOut(rig.drawn(skip)) >= 4.5);
        return skip;
    }

    @Test
    @Config(qualifiers = "w411dp-h800dp")
    public void attendeeFoundByNameGetsAPinAndSignsInWithIt() {
        final String pin = findAttendeeAndGetPin();
        assertFalse(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(EVENT));

        // the six places of the PIN are circles that lie whole and apart on the screen
        final View dots = rig.view(R.id.enter_id_dots);
        rig.settle(() -> dots.getWidth() > 0);
        final List<RectF> circles = new ArrayList<>();
        dots.draw(new Canvas() {
            private final PointF at = new PointF();

            @Override
            public void translate(final float dx, final float dy) {
                at.offset(dx, dy);
            }

            @Override
            public void drawOval(final RectF oval, final Paint paint) {
                final RectF circle = new RectF(oval);
                circle.offset(at.x, at.y);
                circles.add(circle);
            }
        });
        assertEquals(6, circles.size());
        for (int i = 0; i < circles.size(); i++) {
            assertTrue("circle " + i + " is cut: " + circles.get(i), new RectF(0, 0, dots.getWidth(), dots.getHeight()).contains(circles.get(i)));
            assertTrue("circles " + i + " and " + (i - 1) + " overlap", i == 0 || circles.get(i - 1).right < circles.get(i).left);
        }

        // A full PIN signs in by itself, then the welcome follows the saved history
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

    /** The event's registration types show the social buttons; VK's starts VK's login. */
    @Test
    public void socialButtonsOfTheEventStartTheirSignIn() {
        openName();
        assertTrue(rig.view(R.id.auth_social_facebook).isShown());
        rig.view(R.id.auth_social_vkontakte).performClick();

        final Intent login = shadowOf(rig.activity).getNextStartedActivityForResult().intent;
        assertEquals(VKSdk.ACTION_LOGIN, login.getAction());
    }

    /** Nobody of that name: sign up with a name and an e-mail, then a PIN is sent. */
    @Test
    public void newAttendeeSignsUpAndGetsAPin() {
        signUp();
        // the phone field, "Get a PIN" and the switch to e-mail lie on screen
        for (final int id : new int[] {R.id.reg_confirmation_phone_input, R.id.reg_confirmation_register, R.id.reg_confirmation_switch_type}) {
            rig.settle(() -> rig.view(id).getGlobalVisibleRect(new Rect()));
        }

        // the event takes SMS and e-mail; SMS comes first, the switch turns to e-mail
        rig.view(R.id.reg_confirmation_switch_type).performClick();
        rig.<EditText>view(R.id.reg_confirmation_email_input).setText("nora.newman@mail.example");
        registerAndGetPin();
    }

    /**
     * By phone: an invalid number of the event's country (US) is refused; a tap on the code
     * opens the picker, and a number of the country picked there (the Netherlands) signs in.
     */
    @Test
    public void newAttendeeSignsUpByPhoneAndGetsAPin() {
        signUp();
        final EditText phone = rig.view(R.id.reg_confirmation_phone_input);
        phone.setText("12345");
        assertFalse(rig.view(R.id.reg_confirmation_register).isEnabled());

        final View code = rig.view(R.id.reg_confirmation_phone_code);
        rig.settle(() -> code.getWidth() > 0);
        final int[] at = new int[2];
        code.getLocationInWindow(at);
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rig.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + code.getWidth() / 2f, at[1] + code.getHeight() / 2f, 0));
        }
        rig.waitFor(() -> rig.top() instanceof CountryKey);
        // the search filters the countries once they are in
        rig.shown(R.id.country_selector_list, "+1");
        rig.<EditText>view(R.id.search_header_text).setText("Netherlands");
        AppRig.rowOf(rig.shown(R.id.country_selector_list, "+31")).performClick();

        rig.settle(() -> rig.top() instanceof ConfirmationScreen);
        assertEquals("+31", rig.<TextView>view(R.id.reg_confirmation_phone_code).getText().toString());
        rig.<EditText>view(R.id.reg_confirmation_phone_input).setText("612345678");
        final String pin = registerAndGetPin();
        assertEquals("+31 6 12345678", rig.<TextView>view(R.id.enter_id_message_value).getText().toString());
        rig.<EditText>view(R.id.enter_id_input).setText(pin);
        rig.waitFor(() -> rig.app().getAuth().getCurrentUserStore().hasCurrentUser(EVENT));
    }

    /** The sign-up keeps the last name searched for; a first name completes it. */
    private void signUp() {
        searchName("Newman");
        rig.waitFor(() -> rig.top() instanceof SignupScreen);

        rig.<EditText>view(R.id.reg_signup_name_first).setText("Nora");
        clickEnabled(R.id.reg_signup_name_button_continue);
        rig.waitFor(() -> rig.top() instanceof ConfirmationScreen);
    }

    private void clickEnabled(final int id) {
        final View button = rig.view(id);
        rig.waitFor(button::isEnabled);
        button.performClick();
    }

    private String registerAndGetPin() {
        clickEnabled(R.id.reg_confirmation_register);
        rig.waitFor(() -> rig.top() instanceof SignInScreen);
        final String attendeeId = rig.app().getApiClient().getProfileService()
                .searchProfiles(EVENT, "Nora Newman").blockingGet().get(0).getAttendeeId();
        final String pin = rig.backend.lastPin(EVENT, Long.parseLong(attendeeId));
        assertNotNull("no PIN was sent", pin);
        return pin;
    }
}
