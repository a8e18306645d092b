package com.allenex.eventicious.ui.lang;

import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.terms.TermsScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 3: the app language chosen and saved is the one the app starts in: MainActivity's
 * configuration and the texts its screens take from the language's strings.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

    private final Locale deviceLocale = Locale.getDefault();
    private AppRig rig;

    @After
    public void stop() {
        rig.stop();
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void theSavedLanguageIsTheOneTheAppStartsIn() throws Exception {
        App.getApp(RuntimeEnvironment.getApplication()).getAppComponent().getServices().putString("selected_locale", "ru_RU");

        rig = new AppRig();

        assertEquals(new Locale("ru", "RU"), rig.activity.getResources().getConfiguration().getLocales().get(0));
        rig.waitFor(() -> rig.top() instanceof TermsScreen);
        final ViewGroup content = rig.view(ooo.shpyu.R.id.root_content_container);
        rig.waitFor(() -> AppRig.withText(content, "Условия использования") != null);
        assertNotNull(AppRig.withText(content, "Условия использования"));
    }
}
