package com.allenex.eventicious.ui.lang;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.terms.TermsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import flow.Flow;
import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh start offers the app's languages; the one chosen in the picker is saved and the
 * app's screens come back in it: its configuration, the texts of its language and the events in it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

    private final Locale deviceLocale = Locale.getDefault();
    private AppRig rig;

    @Before
    public void start() throws Exception {
        // no language saved: a fresh start
        rig = new AppRig(new File("stubs/servers/eventbackend/data"), null, null);
    }

    @After
    public void stop() {
        rig.stop();
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void theLanguageChosenInThePickerIsTheOneTheAppComesBackIn() {
        choose("Русский", "Продолжить на русском");
        assertEquals(new Locale("ru", "RU"), activity().getResources().getConfiguration().getLocales().get(0));
        until(() -> Flow.get(activity()).getHistory().top() instanceof TermsScreen);
        shown(R.id.root_content_container, "Условия использования");
        Flow.get(activity()).set(new EventsScreen());
        shown(R.id.events_view, "Мобильный саммит 2026");

        // The app offers the picker while no language is saved; the selector opens it again.
        new LanguageSelector(activity(), activity()).show(activity());
        choose("English", "Continue in English");
        assertEquals(new Locale("en", "US"), activity().getResources().getConfiguration().getLocales().get(0));
        // the screen shown and the one below come back in the language
        shown(R.id.events_view, "Mobile Summit 2026");
        activity().onBackPressed();
        shown(R.id.root_content_container, "Terms of use");
    }

    /** Back doesn't close the picker: it is the app's back, which on the first screen leaves. */
    @Test
    public void backFromThePickerLeavesTheApp() {
        final Dialog picker = picker();

        picker.onBackPressed();

        assertTrue(picker.isShowing());
        assertTrue(rig.activity.isFinishing());
    }

    private MainActivity activity() {
        return rig.controller.get();
    }

    /**
     * Waits while frames are drawn (the picker's and the screens' lists lay their rows out then).
     */
    private void until(final Callable<Boolean> condition) {
        rig.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private Dialog picker() {
        until(() -> ShadowDialog.getLatestDialog() instanceof LanguageDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the language's row in the picker (both languages are offered) and the select button,
     * which shows the language's title, then waits until the app is back.
     */
    private void choose(final String name, final String button) {
        final MainActivity before = activity();
        final Dialog picker = picker();
        final ListView list = picker.findViewById(R.id.lang_list);
        until(() -> AppRig.withText(list, "Русский") != null && AppRig.withText(list, "English") != null);

        final int position = list.getPositionForView(AppRig.withText(list, name));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        final Button select = picker.findViewById(R.id.lang_select);
        assertEquals(button, select.getText().toString());
        select.performClick();

        rig.waitFor(() -> activity() != before && !picker.isShowing());
    }

    /**
     * Waits until the view of the id shows the text: the terms from the texts of the language, the
     * events in it.
     */
    private void shown(final int id, final String text) {
        until(() -> activity().findViewById(id) != null && AppRig.withText(activity().findViewById(id), text) != null);
    }
}
