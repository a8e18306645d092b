/*
 * Checks what TermsPresenterImpl does on continue, on the checkbox and on the terms link, using
 * fake model, router, registration and view objects. Each fake records its calls as words in one
 * shared list, so a test checks the order of steps by comparing that list. The model's isAccepted
 * answer is the only input that changes between cases, and it decides where continue leads.
 */
package com.allenex.eventicious.ui.terms;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Where accepting the terms leads: registration when the chosen event asks for it, the
 * next screen when it doesn't, the events list when no event is chosen or the check fails; and
 * nothing is accepted before continue.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsPresenterTest {

    /**
     * Shared by every fake of every presenter built in a test, so steps from earlier presenters
     * stay here until cleared.
     */
    private final List<String> steps = new ArrayList<>();

    @Before
    public void immediateSchedulers() {
        // Trampoline schedulers run io and main-thread work right away on the test thread, so each
        // chain has finished, and the list is filled, by the time the presenter call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        // Puts the default schedulers back so later test classes in the same JVM don't inherit the
        // trampoline.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * The given Maybe becomes the model's isAccepted answer: true, false, empty or an error.
     */
    private TermsPresenterImpl presenter(final Maybe<Boolean> registrationNeeded) {
        final TermsContract.Model model = new TermsContract.Model() {
            @Override
            public Single<List<TermsPageContract.TermsPage>> getTerms() {
                return Single.just(Collections.emptyList());
            }

            @Override
            public Single<String> getTermsText() {
                // The text is a URL on purpose: the last test expects onTermsLinkClicked to pass
                // exactly this string to openWebPage.
                return Single.just("https://events.example/terms");
            }

            @Override
            public Completable acceptTerms() {
                return Completable.fromAction(() -> steps.add("accepted"));
            }

            @Override
            public Maybe<Boolean> isAccepted() {
                return registrationNeeded;
            }
        };
        final TermsContract.Router router = new TermsContract.Router() {
            @Override
            public void openNextScreen() {
                steps.add("next");
            }

            @Override
            public void openWebPage(final String url) {
                steps.add(url);
            }

            @Override
            public void openEvents() {
                steps.add("events");
            }
        };
        // Written as a lambda, so StartPresenter has one abstract method, which returns a
        // Completable.
        final RegistrationContract.StartPresenter registration =
                () -> Completable.fromAction(() -> steps.add("registration"));
        final TermsPresenterImpl presenter = new TermsPresenterImpl(model, router, registration);
        // Only setContinueEnabled is recorded; the pages and colour the presenter shows are not
        // checked here.
        presenter.attachView(new TermsContract.View() {
            @Override
            public void showPages(final List<TermsPageContract.TermsPage> pages) {
            }

            @Override
            public void showSinglePage(final TermsPageContract.TermsPage page) {
            }

            @Override
            public void setColor(final Color color) {
            }

            @Override
            public void setContinueEnabled(final boolean enabled) {
                steps.add(enabled ? "enabled" : "disabled");
            }
        });
        return presenter;
    }

    @Test
    public void acceptingLeadsWhereTheEventSays() {
        // The expected lists show that acceptTerms completes before the route is chosen: true goes
        // to registration, false to the next screen, and an empty answer or an error to the events
        // list.
        presenter(Maybe.just(true)).onContinueClicked();
        assertEquals(Arrays.asList("accepted", "registration"), steps);

        // Cleared because the next presenter writes into the same list.
        steps.clear();
        presenter(Maybe.just(false)).onContinueClicked();
        assertEquals(Arrays.asList("accepted", "next"), steps);

        steps.clear();
        presenter(Maybe.empty()).onContinueClicked();
        assertEquals(Arrays.asList("accepted", "events"), steps);

        steps.clear();
        presenter(Maybe.error(new IllegalStateException("no event"))).onContinueClicked();
        assertEquals(Arrays.asList("accepted", "events"), steps);
    }

    @Test
    public void theBoxEnablesContinueWithoutAccepting() {
        final TermsPresenterImpl presenter = presenter(Maybe.just(false));
        // Toggling the box only switches continue, so the list gets "disabled" then "enabled" and
        // never "accepted".
        presenter.onAcceptChanged(false);
        presenter.onAcceptChanged(true);

        assertEquals(Arrays.asList("disabled", "enabled"), steps);
        assertFalse(steps.contains("accepted"));
        presenter.onTermsLinkClicked();
        assertTrue(steps.contains("https://events.example/terms"));
    }
}
