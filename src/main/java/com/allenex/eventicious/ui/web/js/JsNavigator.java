/*
 * Lets page script drive app navigation: open the menu, close the screen, show an attendee, or
 * open a URL in a browser or a web view. Each request becomes an action that NavigatorDispatcher
 * posts to the Handler of the constructing thread and runs against a weakly held Navigator.
 * Attendee requests first look the attendee up in the database on the calling thread. release
 * drops actions still queued.
 */
package com.allenex.eventicious.ui.web.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Attendee;

public final class JsNavigator implements JsBridge {
    private final NavigatorDispatcher dispatcher;

    private final EventDao.AttendeeDao attendeeDao;

    public JsNavigator(final Context context, final Navigator navigator) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        attendeeDao = appComponent.getDatabase().getAttendeeDao();
        dispatcher = new NavigatorDispatcher(navigator);
    }

    @Override
    public String getName() {
        return "JsNavigator";
    }

    @Override
    public void release() {
        dispatcher.cancelAll();
    }

    @JavascriptInterface
    public void openMenu() {
        dispatcher.dispatch(Navigator::openMenu);
    }

    @JavascriptInterface
    public void close() {
        dispatcher.dispatch(Navigator::closeScreen);
    }

    @JavascriptInterface
    public void openContact(final int eventId, final int userId) {
        // Blocks the script call until the lookup ends; with no matching attendee, nothing is
        // dispatched.
        final Attendee attendee = attendeeDao.findAttendeeByUser(eventId, userId).blockingGet();

        if (attendee != null) {
            dispatcher.dispatch(navigator -> navigator.openAttendee(attendee));
        }
    }

    @JavascriptInterface
    public boolean canOpenContact(final int eventId, final int userId) {
        // Runs the same blocking lookup as openContact, so true means openContact would find the
        // attendee at that moment.
        return attendeeDao.findAttendeeByUser(eventId, userId).blockingGet() != null;
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        // A null URL is ignored rather than posted.
        if (url != null) {
            dispatcher.dispatch(navigator -> navigator.openBrowser(url));
        }
    }

    @JavascriptInterface
    public void openWebView(final String url) {
        // Same as the titled variant with a null title.
        openWebViewWithTitle(url, null);
    }

    @JavascriptInterface
    public void openWebViewWithTitle(final String url, final String title) {
        if (url != null) {
            dispatcher.dispatch(navigator -> navigator.openUrlWithTitle(url, title));
        }
    }

    private static final class NavigatorDispatcher {
        private final java.lang.ref.WeakReference<Navigator> navigatorRef;
        private final Handler handler;

        private NavigatorDispatcher(final Navigator navigator) {
            this.handler = new Handler(android.os.Looper.myLooper());
            this.navigatorRef = new java.lang.ref.WeakReference<>(navigator);
        }

        void dispatch(final NavigatorAction action) {
            // Read once here, so an action is dropped if the Navigator has already been collected;
            // otherwise the lambda holds it strongly until the post runs.
            final Navigator navigator = navigatorRef.get();
            if (navigator != null) {
                handler.post(() -> action.execute(navigator));
            }
        }

        void cancelAll() {
            // Removes every queued action, so none reaches the Navigator after release.
            handler.removeCallbacksAndMessages(null);
        }

        interface NavigatorAction {
            void execute(Navigator navigator);
        }
    }

    public interface Navigator {
        void openAttendee(Attendee attendee);

        void openUrlWithTitle(String url, String title);

        void openBrowser(String url);

        void openMenu();

        void closeScreen();
    }
}
