/*
 * Lets page script ask the native side to authorize the user for an event and read the stored
 * profile. authorize posts, through AuthDispatcher, a subscription that waits for the requested
 * event, stores a PendingAuth and calls AuthListener.onReady. When the view next appears,
 * onViewAppeared looks up that event's profile and answers the script with the success or error
 * string saved in PendingAuth. Subscriptions share one CompositeDisposable and posted work one
 * Handler, and release clears both.
 */
package com.allenex.eventicious.ui.web.js;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.webkit.JavascriptInterface;

import com.allenex.eventicious.App;
import com.allenex.eventicious.converters.ProfileMapperKt;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.common.transition.Transition;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public final class JsAuthenticator implements Transition.ViewLifecycle, JsBridge {
    /**
     * release uses clear rather than dispose, so the container still accepts later subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final AuthDispatcher dispatcher;
    private final WebCallbacks webCallbacks;

    private final EventContracts.EventController eventService;
    private final EventDao.NotificationDao profileDao;
    private final AuthComponent.CurrentUserStore authCredentials;

    /**
     * Set on each matching event emission and cleared when the profile lookup for that same
     * request finishes; a later authorize replaces it.
     */
    private PendingAuth pendingAuth;

    public JsAuthenticator(
            final Context context,
            final AuthListener authListener,
            final WebCallbacks webCallbacks) {

        this.dispatcher = new AuthDispatcher(authListener);
        this.webCallbacks = webCallbacks;

        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        this.eventService = appComponent.getEventsStorage().getEventController();
        this.profileDao = appComponent.getDatabase().getNotificationDao();
        this.authCredentials = appComponent.getAuth().getCurrentUserStore();
    }

    @Override
    public String getName() {
        return "JsAuthenticator";
    }

    @Override
    public void release() {
        dispatcher.cancelAll();
        disposables.clear();
    }

    @JavascriptInterface
    public void authorize(final int eventId, final String success, final String error) {
        // The subscription stays open after a match, so each later emission for the same event id
        // replaces pendingAuth and calls onReady again. An error or the end of the event stream
        // sends the error string to the script instead.
        dispatcher.dispatch(listener -> disposables.add(
                eventService.observeEvents()
                        .to(EventComponents.ComponentPairer.create())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter((Predicate<Pair>) state -> ((EventContracts.EventState) state.first).getId() == eventId)
                        .subscribe((Consumer<Pair>) state -> {
                            pendingAuth = new PendingAuth(eventId, success, error);
                            listener.onReady();
                        },
                        (Consumer<Throwable>) throwable -> webCallbacks.invoke(error),
                        () -> webCallbacks.invoke(error))));
    }

    @JavascriptInterface
    public String getProfile(final int eventId) {
        // Blocks the calling script thread until the lookup ends; an empty result returns null to
        // the script.
        final ProfileEntity eventProfile = profileDao.watchById(eventId).blockingGet();

        if (eventProfile != null) {
            return ProfileMapperKt.toProfileJson(eventProfile, authCredentials.getCurrentUser(eventId)).toString();
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public boolean logout(final int eventId) {
        return false;
    }

    @Override
    public void onViewAppeared() {
        // Nothing happens until an authorize request has matched its event.
        if (pendingAuth != null) {
            // The local copy lets the finally step tell whether pendingAuth was replaced by a
            // newer request during the lookup.
            final PendingAuth auth = pendingAuth;
            // The lookup runs on the io scheduler and answers on the main thread: a found profile
            // sends the success string, while an error or an empty result sends the error string.
            disposables.add(profileDao.watchById(auth.eventId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        // Clears only its own request, so a newer PendingAuth stored meanwhile
                        // survives until the next appearance.
                        if (pendingAuth == auth) {
                            pendingAuth = null;
                        }
                    })
                    .subscribe((Consumer<ProfileEntity>) profile -> webCallbacks.invoke(auth.successMessage),
                            (Consumer<Throwable>) throwable -> webCallbacks.invoke(auth.errorMessage),
                            () -> webCallbacks.invoke(auth.errorMessage)));
        }
    }

    public interface AuthListener {
        void onReady();
    }

    private static final class AuthDispatcher {
        private final java.lang.ref.WeakReference<AuthListener> listenerRef;
        private final Handler handler;

        private AuthDispatcher(final AuthListener listener) {
            // Posted actions run on the Looper of the thread that built this object.
            this.handler = new Handler(android.os.Looper.myLooper());
            this.listenerRef = new java.lang.ref.WeakReference<>(listener);
        }

        void dispatch(final AuthAction action) {
            // The listener is held weakly; once it has been collected, actions are dropped without
            // notice.
            final AuthListener listener = listenerRef.get();
            if (listener != null) {
                handler.post(() -> action.execute(listener));
            }
        }

        void cancelAll() {
            // Removes every queued action, so none runs after release.
            handler.removeCallbacksAndMessages(null);
        }

        interface AuthAction {
            void execute(AuthListener listener);
        }
    }

    /**
     * Holds one authorize request: the event id and the two strings handed to WebCallbacks when
     * the profile check ends.
     */
    private static final class PendingAuth {
        final int eventId;
        final String successMessage;
        final String errorMessage;

        private PendingAuth(final int eventId, final String successMessage, final String errorMessage) {
            this.eventId = eventId;
            this.successMessage = successMessage;
            this.errorMessage = errorMessage;
        }
    }
}
