/*
 * Serves the event details presenter by delegating to DAOs, event storage, auth stores, the
 * notification tag store and the HTML renderer, all taken from the app component or passed in.
 * Every call is scoped to the single eventId fixed at construction. Most methods only build RxJava
 * sources and leave threading to the subscriber; registerForEvent is the exception, because it
 * moves its delete onto the database scheduler. Notification enabling and disabling are
 * synchronous calls on the tag store.
 */
package com.allenex.eventicious.ui.events.details;

import android.util.Pair;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.services.html.HtmlRenderer;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.services.notifications.NotificationTag;
import com.allenex.eventicious.services.notifications.NotificationTagStore;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.Maybe;

final class EventInteractor implements Event.Interactor {

    private final LocaleService eventFlow;
    private final EventDao.EventInfoDao eventDao;
    private final EventDao.NotificationDao userDao;
    private final EventContracts.CurrentEventStore attendeeSource;
    private final EventContracts.EventController attendeeRepo;
    private final NotificationTagStore notificationManager;
    private final AuthComponent.AuthService authRepo;
    private final AuthComponent.RegistrationStore authState;
    private final HtmlRenderer connectivity;
    private final EventDao.SessionIdDao profileDao;
    private final AuthComponent.CurrentUserStore currentUserStore;
    private final long eventId;
    private final Scheduler scheduler;

    /**
     * The registration store, session DAO and current-user store are injected separately;
     * everything else is pulled from appComponent.
     */
    EventInteractor(final App.AppComponent appComponent, final AuthComponent.RegistrationStore authState,
            final EventDao.SessionIdDao profileDao, final AuthComponent.CurrentUserStore currentUserStore,
            final long eventId) {
        this.eventFlow = appComponent.getConfigurationManager();
        this.eventDao = appComponent.getDatabase().getEventInfoDao();
        this.userDao = appComponent.getDatabase().getNotificationDao();
        this.attendeeSource = appComponent.getEventsStorage().getCurrentEventStore();
        this.attendeeRepo = appComponent.getEventsStorage().getEventController();
        this.notificationManager = appComponent.getNotifications().getTagStore();
        this.authRepo = appComponent.getAuth().getAuthService();
        this.authState = authState;
        this.connectivity = appComponent.getFiles();
        this.profileDao = profileDao;
        this.currentUserStore = currentUserStore;
        this.eventId = eventId;
        // This database scheduler is used only by the session delete in registerForEvent.
        this.scheduler = appComponent.getDatabase().getScheduler();
    }

    @Override
    public Maybe<EventInfo> getEventInfo() {
        return eventDao.findEvent(eventId);
    }

    @Override
    public Single<CharSequence> getRichDescription(final String htmlText, final HtmlStyles styles) {
        return connectivity.render(htmlText, styles);
    }

    @Override
    public Completable registerForEvent() {
        // andThen subscribes to the delete only after select completes, so a failed select skips
        // the delete and fails the whole Completable.
        return attendeeRepo.select(eventId).andThen(profileDao.deleteByEvent(eventId).subscribeOn(scheduler));
    }

    @Override
    public Single<Boolean> isGoing() {
        // isEmpty emits true when watchById completes without a profile. For example,
        // hasCurrentUser true with no stored profile gives noAttendee true, and the result is
        // false; both conditions must hold for true.
        return userInfoSource()
                .isEmpty()
                .map(noAttendee -> currentUserStore.hasCurrentUser(eventId) && !noAttendee);
    }

    @Override
    public Maybe<ProfileEntity> observeAttendee() {
        return authRepo.searchLogin2(eventId);
    }

    @Override
    public Completable openEvent() {
        // The locale code is read lazily at subscription time, not when openEvent is called. If
        // reading it throws, the Completable errors.
        return Single.fromCallable(this::currentEventTitle).flatMapCompletable(this::fetchRichText);
    }

    private CompletableSource fetchRichText(final String title) {
        return attendeeSource.activateWithStrings(eventId, title);
    }

    @Override
    public Single<Boolean> isReviewEnabled() {
        // The ComponentAvailability converter turns the observed controller stream into a
        // Maybe<Boolean>; if that Maybe completes empty, toSingle substitutes false.
        return attendeeRepo.observe()
                .to(new EventComponents.ComponentAvailability(authState, userDao))
                .toSingle(false);
    }

    @Override
    public Single<Boolean> isNotificationsEnabled() {
        // Reads the photo requirement from the paired component; an empty pairing yields false.
        return attendeeRepo.observe()
                .to(EventComponents.ComponentPairer.create())
                .map(pair -> isPhotoRequired(pair))
                .toSingle(false);
    }

    /**
     * The raw Pair's second element must be a ProfileHandler. Otherwise the cast throws inside map
     * and the Single errors.
     */
    private static Boolean isPhotoRequired(final Pair pair) {
        return ((ProfileHandler) pair.second).isPhotoRequired();
    }

    /**
     * Public but not part of the Interactor contract; isGoing uses it to test whether a profile
     * row exists for this event.
     */
    public Maybe<ProfileEntity> userInfoSource() {
        return userDao.watchById(eventId);
    }

    @Override
    public void enableNotifications() {
        // The tag is derived from eventId, so enabling and disabling only touch this event's tag.
        notificationManager.addTag(NotificationTag.forEvent(eventId));
    }

    @Override
    public void disableNotifications() {
        notificationManager.removeTag(NotificationTag.forEvent(eventId));
    }

    /**
     * Returns the code of the locale resolved by eventFlow; openEvent passes this string to
     * activateWithStrings.
     */
    private String currentEventTitle() {
        return eventFlow.resolveLocale().getCode();
    }
}
