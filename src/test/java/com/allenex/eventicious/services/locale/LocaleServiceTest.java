/*
 * Drives the locale choice through the saved "selected_locale" preference and the JVM default
 * locale. It checks the resolved locale, the app configuration, and a strings stream that emits
 * again on a switch. The device default is captured at construction and restored after each test.
 */
package com.allenex.eventicious.services.locale;

import com.allenex.eventicious.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleServiceTest {

    private final Locale deviceLocale = Locale.getDefault();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final App.AppComponent component = app.getAppComponent();

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void switchingTheLocaleChangesTheConfigurationAndTheStrings() {
        final Locale russian = new Locale("ru", "RU");
        component.getServices().putString("selected_locale", "en_US");
        // The saved choice takes effect only once a configuration change is delivered.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        // Stays subscribed, so the switch below must add a second link rather than replace the
        // first.
        final TestObserver<String> termsLinks = component.getStrings().getTermsLink(app.getResources()).test();
        termsLinks.assertValues("https://events.example/terms?lang=en");

        component.getServices().putString("selected_locale", "ru_RU");
        app.onConfigurationChanged(app.getResources().getConfiguration());

        assertEquals(russian, app.getResources().getConfiguration().getLocales().get(0));
        // The switch also moves the JVM default locale, which tearDown puts back.
        assertEquals(russian, Locale.getDefault());
        termsLinks.assertValues("https://events.example/terms?lang=en", "https://events.example/terms?lang=ru");
        // the context the main screen is built on
        assertEquals(russian, component.getConfigurationManager().createContext(app)
                .getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void withoutAChoiceTheDeviceLanguagePicksASupportedLocale() {
        final LocaleService locales = component.getConfigurationManager();

        Locale.setDefault(Locale.forLanguageTag("en-US"));
        assertEquals("en-US", locales.resolveLocale().getTag());

        // same language, another country: the supported locale of that language
        Locale.setDefault(Locale.forLanguageTag("en-GB"));
        assertEquals("en-US", locales.resolveLocale().getTag());

        // a language the app isn't translated to
        Locale.setDefault(Locale.forLanguageTag("fr-FR"));
        // French has no supported locale, and the result falls to "ru-RU".
        assertEquals("ru-RU", locales.resolveLocale().getTag());
    }

    @Test
    public void aSavedChoiceWinsOverTheDevice() {
        component.getServices().putString("selected_locale", "en");
        Locale.setDefault(Locale.forLanguageTag("ru-RU"));

        // The saved "en" comes back as it is, with no country added, even though the device is
        // "ru-RU".
        assertEquals("en", component.getConfigurationManager().resolveLocale().getTag());
    }
}
