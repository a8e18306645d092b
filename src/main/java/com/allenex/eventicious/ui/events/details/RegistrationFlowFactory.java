/*
 * Opens the first registration screen for one event. proceed looks up the event's visibility and
 * chooses the registration or name screen; proceedTo opens a quickstart screen for a given
 * registration id. Both paths build a fresh RegistrationCommonKey, then replace the whole Flow
 * history with the event list beneath the chosen screen. The history change runs on the main
 * thread when the returned Completable is subscribed.
 */
package com.allenex.eventicious.ui.events.details;

import android.content.Context;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.name.NameScreen;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Direction;
import flow.Flow;
import flow.History;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

final class RegistrationFlowFactory implements RegistrationContract.StartPresenter.StepNavigator {

    private final Flow navigationFlow;
    private final EventDao.EventInfoDao eventInfoDao;
    private final long eventId;

    RegistrationFlowFactory(final Context context, final EventDao.EventInfoDao eventInfoDao, final long eventId) {
        this.navigationFlow = Flow.get(context);
        this.eventInfoDao = eventInfoDao;
        this.eventId = eventId;
    }

    @Override
    public Completable proceedTo(final long registrationId) {
        return commonKey()
                .map(k -> createQuickstart(registrationId, k))
                .flatMapCompletable(this::openScreen);
    }

    private static QuickstartScreen createQuickstart(final long registrationId,
            final RegistrationCommonKey registrationCommonKey) {
        return new QuickstartScreen(registrationId, registrationCommonKey);
    }

    @Override
    public Completable proceed() {
        // toSingle has no default value, so a missing event makes the Completable fail with
        // NoSuchElementException, and no screen opens.
        return eventInfoDao.findEvent(eventId)
                .map(EventInfo::getVisibility)
                .toSingle()
                .flatMapCompletable(this::visibilityStep);
    }

    private CompletableSource visibilityStep(final EventInfo.Visibility visibility) {
        return commonKey()
                .map(k -> createScreen(visibility, k))
                .cast(ViewCreator.class)
                .flatMapCompletable(this::openScreen);
    }

    private static ViewCreator createScreen(final EventInfo.Visibility visibility,
            final RegistrationCommonKey registrationCommonKey) {
        // PUBLIC leads to the registration screen and HIDDEN to the name screen. Any other
        // visibility throws inside map, which errors the Completable.
        switch (visibility) {

            case PUBLIC:
                return new RegistrationScreen(registrationCommonKey);

            case HIDDEN:
                return new NameScreen(registrationCommonKey);

            default:
                throw new IllegalArgumentException("Unsupported event visibility");
        }
    }

    private Single<RegistrationCommonKey> commonKey() {
        // fromCallable builds the key on each subscription instead of once when the method is
        // called.
        return Single.fromCallable(RegistrationFlowFactory::buildCommonKey);
    }

    /**
     * Both history parcels wrap a history holding only the menu key.
     */
    private static RegistrationCommonKey buildCommonKey() {
        final HistoryParcel personalInfoKey =
                new HistoryParcel(History.single(new MenuKey()));

        final HistoryParcel phoneKey =
                new HistoryParcel(History.single(new MenuKey()));

        return new RegistrationCommonKey(0, 1, 0, personalInfoKey, phoneKey);
    }

    private Completable openScreen(final ViewCreator key) {
        // Deferred to subscription and pinned to the main thread, where Flow history changes are
        // made.
        return Completable.fromAction(() -> navigate(key))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void navigate(final ViewCreator key) {
        // The event list sits under the new screen, so going back from registration lands on the
        // event list rather than the details screen.
        final History newHistory = History.emptyBuilder()
                .push(new EventsScreen())
                .push(key)
                .build();

        navigationFlow.setHistory(newHistory, Direction.REPLACE);
    }
}
