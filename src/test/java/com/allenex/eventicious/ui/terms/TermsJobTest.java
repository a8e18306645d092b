package com.allenex.eventicious.ui.terms;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.web.WebScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ooo.shpyu.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * On first start the splash leads to the terms, from the bundled texts; the terms link
 * opens a web screen; continue stays off until the box is ticked, and accepting with no event
 * chosen goes on to the events list.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void acceptingTheTermsOpensTheEvents() {
        rig.waitFor(() -> rig.top() instanceof TermsScreen);

        final ViewGroup content = rig.view(R.id.terms_content_container);
        rig.waitFor(() -> content.getChildCount() == 1);
        // the bundled texts of the language hold the terms as one page
        assertTrue(content.getChildAt(0) instanceof TermsSinglePageView);
        assertNotNull(AppRig.withText(content, "Terms of use"));
        assertTrue(AppRig.contrast(rig.view(R.id.terms_page_text)) >= 3);

        final TextView link = rig.view(R.id.terms_accept_link);
        assertTrue(AppRig.contrast(link) >= 3);
        link.performClick();
        rig.waitFor(() -> rig.top() instanceof WebScreen);
        rig.activity.onBackPressed();
        rig.waitFor(() -> rig.top() instanceof TermsScreen);

        final Button next = rig.view(R.id.terms_continue);
        assertFalse(next.isEnabled());
        final CheckBox accept = rig.view(R.id.terms_accept_checkbox);
        accept.performClick();
        assertTrue(next.isEnabled());
        next.performClick();

        rig.waitFor(() -> rig.top() instanceof EventsScreen);
        assertTrue(rig.app().getReports().observeAccepted().blockingGet());
    }

    /** With an event chosen and nobody signed in to it, accepting goes on to its registration. */
    @Test
    public void acceptingWithAnEventChosenStartsItsRegistration() {
        rig.waitFor(() -> rig.top() instanceof TermsScreen);
        rig.selectEvent(101);

        rig.view(R.id.terms_accept_checkbox).performClick();
        rig.view(R.id.terms_continue).performClick();

        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);
    }
}
