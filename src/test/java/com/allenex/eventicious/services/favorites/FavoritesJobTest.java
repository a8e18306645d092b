package com.allenex.eventicious.services.favorites;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.allenex.eventicious.api.FavoritesApi2;
import com.allenex.eventicious.api.model.operations.FavoriteRequestCreate;
import com.allenex.eventicious.api.model.operations.FavoriteResponseCreate;
import com.allenex.eventicious.api.model.operations.FavoriteType;
import com.allenex.eventicious.api.model.operations.FavoritesRequest;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.notifications.NotificationSession;
import com.allenex.eventicious.testing.ShadowAndroidId;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favorites sync both ways with the backend, and a favorite session's reminder fires five
 * minutes before it starts with the ids the receiver reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidId.class)
public class FavoritesJobTest {
    private static final long EVENT = 101;
    private static final long KEYNOTE = 1001;
    private static final long WORKSHOP = 1002;
    private static final long PANEL = 1003;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private AppRig rig;

    @Before
    public void start() throws Exception {
        // The sessions of the first day move to a day still to come.
        final File data = AppRig.copyData(folder.newFolder("data"));
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "2026-09-14T", "2030-09-14T");
        rig = new AppRig(data);
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
    }

    @After
    public void stop() {
        rig.stop();
    }

    private FavoritesComponent.FavoritesRemoteSource favorites() {
        return rig.app().getFavorites().getRemoteSource();
    }

    private FavoritesApi2 server() {
        return rig.app().getApiClient().getMessages();
    }

    private void signIn() {
        rig.app().getApiClient().getProfile().getPinStatus(EVENT, "5002").blockingGet();
        // As the sign-in screen does, off the main thread.
        final TestObserver<ProfileEntity> login = rig.app().getAuth().getAuthService()
                .loginWithPin(EVENT, rig.backend.lastPin(EVENT, 5002)).subscribeOn(Schedulers.io()).test();
        rig.waitFor(login::isTerminated);
        login.assertNoErrors();
    }

    private boolean onServer(final long sessionId) {
        for (final FavoriteResponseCreate favorite : server().getFavorites(new Date(0)).blockingGet().getCreates()) {
            if (favorite.getEntityId() == sessionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A favorite made while signed out goes up on sign-in; then a favorite taken back here (its
     * reminder dropped) leaves the server and one made on another device comes down, at the sync
     * that runs when the app returns to the foreground, also when a new one here goes up with it.
     */
    @Test
    public void favoritesMadeOfflineGoUpAndChangesOnBothSidesMeetAtTheNextSync() {
        rig.selectEvent(EVENT);
        favorites().setSessionFavorite(EVENT, KEYNOTE, true).blockingAwait();
        signIn();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app().getContext().getSystemService(Context.ALARM_SERVICE));
        // Synced: the server has it and the device has its server id, so it is no longer pending.
        rig.waitFor(() -> onServer(KEYNOTE) && alarms.getScheduledAlarms().size() == 1 && rig.app().getDatabase()
                .getFavoriteDao().getFavorites(EVENT, ShadowAndroidId.DEVICE).blockingGet().isEmpty());

        favorites().setSessionFavorite(EVENT, KEYNOTE, false).blockingAwait();
        rig.waitFor(() -> alarms.getScheduledAlarms().isEmpty());
        server().syncFavorites(new FavoritesRequest(Collections.singletonList(
                new FavoriteRequestCreate(EVENT, WORKSHOP, FavoriteType.SESSION, "device-2")),
                Collections.emptyList())).blockingGet();
        favorites().setSessionFavorite(EVENT, PANEL, true).blockingAwait();
        rig.controller.pause().stop();
        rig.controller.start().resume();

        rig.waitFor(() -> !onServer(KEYNOTE) && rig.app().getDatabase().getFavoriteDao()
                .isFavorite(EVENT, WORKSHOP, Favorite.EntityType.SESSION, ShadowAndroidId.DEVICE).blockingFirst());
    }

    @Test
    public void theReminderComesFiveMinutesBeforeTheStartWithTheSessionsIds() {
        favorites().setSessionFavorite(EVENT, KEYNOTE, true).blockingAwait();
        rig.selectEvent(EVENT);

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app().getContext().getSystemService(Context.ALARM_SERVICE));
        rig.waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The keynote starts 2030-09-14 at 08:30 UTC.
        assertEquals(new Date(1915605000000L - 5 * 60 * 1000), new Date(alarm.getTriggerAtMs()));

        alarms.fireAlarm(alarm);
        final NotificationManager manager = (NotificationManager) rig.app().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        rig.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        final Notification shown = shadowOf(manager).getAllNotifications().get(0);
        final NotificationSession session = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("notification");
        assertEquals(EVENT, session.getEventId());
        assertEquals(KEYNOTE, session.getSessionId());
    }
}
