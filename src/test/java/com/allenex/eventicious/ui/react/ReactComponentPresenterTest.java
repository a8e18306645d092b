/*
 * Tests ReactComponentPresenter against a recording fake view and a stub ComponentSource. Both Rx
 * schedulers are replaced with trampoline, so the bundle Single runs synchronously inside
 * attachView and the full call sequence is recorded by the time it returns. A loadable source runs
 * the loading sequence and ends in either loadComponent or the retry state. An unloadable source
 * only triggers the overlay permission request.
 */
package com.allenex.eventicious.ui.react;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.allenex.eventicious.api.model.event.ReactNativeComponent;

import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A React Native component screen loads its bundle and hands it to the view; a bundle that
 * fails leaves the retry state, and a source that can't load yet asks for the overlay permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactComponentPresenterTest {

    /**
     * Each view callback appends one label here, so assertions check both which calls happen and
     * their order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * showLoading is recorded as "retry" and hideLoading as "no retry", the labels the assertions
     * use.
     */
    private final ReactContract.ReactView view = new ReactContract.ReactView() {
        @Override
        public void loadComponent(ReactContract.ComponentSource.ComponentSpec component) {
            calls.add("load " + component.type + " " + component.path + " " + component.title);
        }

        @Override
        public void requestOverlayPermission() {
            calls.add("permission");
        }

        @Override
        public void showLoading() {
            calls.add("retry");
        }

        @Override
        public void hideLoading() {
            calls.add("no retry");
        }

        @Override
        public void showPlaceholder() {
            calls.add("placeholder");
        }

        @Override
        public void hidePlaceholder() {
            calls.add("no placeholder");
        }
    };

    @Before
    public void setUp() {
        // Without these handlers, io and main-thread work would run later on other threads and the
        // assertions would see an incomplete list.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Resets the handlers so other tests get the normal schedulers.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Builds a source whose isLoadable and loadBundle simply return the given values.
     */
    private static ReactContract.ComponentSource source(final boolean loadable,
                                                        final Single<ReactContract.ComponentSource.ComponentSpec> bundle) {
        return new ReactContract.ComponentSource() {
            @Override
            public boolean isLoadable() {
                return loadable;
            }

            @Override
            public Single<ComponentSpec> loadBundle() {
                return bundle;
            }
        };
    }

    @Test
    public void loadsTheBundleIntoTheView() {
        final ReactContract.ComponentSource.ComponentSpec spec = new ReactContract.ComponentSource.ComponentSpec(
                ReactNativeComponent.Type.ZIP, "/data/bundles/7/index.bundle", "Networking", new Bundle());
        // The second argument is the close callback, a no-op here.
        new ReactComponentPresenter(source(true, Single.just(spec)), () -> { }).attachView(view);

        // The view first hides loading, shows the placeholder, hides it again and then loads the
        // spec's type, path and title.
        assertEquals(Arrays.asList("no retry", "placeholder", "no placeholder",
                "load ZIP /data/bundles/7/index.bundle Networking"), calls);
    }

    @Test
    public void failedBundleLeavesRetryAndUnloadableSourceAsksPermission() {
        final ReactComponentPresenter failing = new ReactComponentPresenter(
                source(true, Single.error(new IllegalArgumentException("no bundle"))), () -> calls.add("closed"));
        failing.attachView(view);
        failing.onClose();
        // The error is recorded as "retry" after the placeholder is hidden; onClose then calls the
        // close callback.
        assertEquals(Arrays.asList("no retry", "placeholder", "no placeholder", "retry", "closed"), calls);

        calls.clear();
        // Single.never would never emit, so only the permission request can be recorded.
        new ReactComponentPresenter(source(false, Single.never()), () -> { }).attachView(view);
        assertEquals(Arrays.asList("permission"), calls);
    }
}
