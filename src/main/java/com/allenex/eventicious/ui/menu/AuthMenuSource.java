/*
 * Sends the user from the menu to registration, carrying the screen to open once registration is
 * done. sourceStream picks that target screen from the source value. buildState wraps it in a
 * RegistrationCommonKey whose destination history is [MenuKey, target] and whose origin is the
 * menu alone. proceed and proceedTo then differ only in the registration screen they build, and
 * both replace the whole Flow history with [MenuKey, that screen] on the main thread. Nothing runs
 * until the returned Completable is subscribed.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.NetworkingHandler;
import com.allenex.eventicious.ui.chat.ChatScreen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.profile.card.CardScreen;
import com.allenex.eventicious.ui.registration.HistoryParcel;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.registration.quickstart.QuickstartScreen;

import flow.Direction;
import flow.Flow;
import flow.History;

import io.reactivex.MaybeSource;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

final class AuthMenuSource implements RegistrationContract.StartPresenter.StepNavigator {

    private final EventContracts.EventController settings;
    /**
     * Chooses the target screen in sourceStream and is also stored in the registration key.
     */
    private final int source;
    private final Flow flow;

    AuthMenuSource(Context context, int source) {
        this.flow = Flow.get(context);
        this.source = source;
        this.settings = App.getApp(context).getAppComponent()
                .getEventsStorage().getEventController();
    }

    @Override
    public io.reactivex.Completable proceed() {
        // Target screen, then registration key, then RegistrationScreen, then history replacement;
        // an error at any step, such as an unsupported source, ends the Completable with that
        // error.
        return sourceStream()
                .flatMap(this::buildStateSingle)
                .map(RegistrationScreen::new)
                .flatMapCompletable(this::navigateCompletable);
    }

    @Override
    public io.reactivex.Completable proceedTo(long step) {
        // Same chain as proceed, but opens a QuickstartScreen at the given step.
        return sourceStream()
                .flatMap(this::buildStateSingle)
                .map(s -> createItem(step, s))
                .flatMapCompletable(this::navigateCompletable);
    }

    private static QuickstartScreen createItem(long step, RegistrationCommonKey s) {
        return new QuickstartScreen(step, s);
    }

    private Single<RegistrationCommonKey> buildStateSingle(ViewCreator c) {
        return Single.fromCallable(() -> buildState(c));
    }

    private RegistrationCommonKey buildState(ViewCreator creator) {
        // Destination history puts the target screen on top of the menu; the origin is the menu
        // alone.
        final HistoryParcel destination = new HistoryParcel(History.emptyBuilder().push(new MenuKey()).push(creator).build());
        final HistoryParcel origin = new HistoryParcel(History.single(new MenuKey()));
        return new RegistrationCommonKey(0, 0, source, destination, origin);
    }

    private Single<ViewCreator> sourceStream() {
        final Single<ViewCreator> result;

        switch (source) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                final CardScreen cardScreen = new CardScreen();
                // Reads only the first EventState that is emitted and looks for a
                // NetworkingHandler in its components. When there is none, when createScreen
                // returns null, or when the stream ends without a state, the Maybe is empty and
                // toSingle falls back to a CardScreen.
                result = settings.observe()
                        .flatMapObservable(EventContracts.EventState::getComponents)
                        .firstElement()
                        .flatMap(AuthMenuSource::findNetworkingMaybe)
                        .flatMap(AuthMenuSource::createStateMaybe)
                        .toSingle(cardScreen);
                break;
            case 5:
                final ChatScreen chatScreen = new ChatScreen();
                result = Single.just(chatScreen);
                break;

            case 1:
                final CardScreen profileScreen = new CardScreen();
                result = Single.just(profileScreen);
                break;
            default:
                // Any source not listed fails the stream instead of picking a screen.
                result = Single.error(new IllegalArgumentException("Unsupported source for Menu Auth behaviour"));
                break;
        }
        return result;
    }

    private static MaybeSource<BaseComponentHandler> findNetworkingMaybe(List<BaseComponentHandler> components) {
        // A null from the callable completes the Maybe empty instead of emitting.
        return io.reactivex.Maybe.fromCallable(() -> findNetworkingHandler(components));
    }

    private static BaseComponentHandler findNetworkingHandler(List<BaseComponentHandler> components) {
        // Returns the first NetworkingHandler in list order, or null.
        return kotlin.collections.CollectionsKt.firstOrNull(components, AuthMenuSource::isNetworking);
    }

    private static Boolean isNetworking(BaseComponentHandler componentHandler) {
        return componentHandler instanceof NetworkingHandler;
    }

    private static MaybeSource<ViewCreator> createStateMaybe(BaseComponentHandler handler) {
        return io.reactivex.Maybe.fromCallable((Callable<ViewCreator>) handler::createScreen);
    }

    private io.reactivex.Completable navigateCompletable(ViewCreator screen) {
        // The history change is run on the Android main thread whatever thread the upstream
        // finished on.
        return io.reactivex.Completable.fromAction(() -> navigate(screen))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void navigate(ViewCreator screen) {
        // REPLACE drops the current history, so back from the new screen leads to the MenuKey
        // beneath it.
        flow.setHistory(History.emptyBuilder().push(new MenuKey()).push(screen).build(), Direction.REPLACE);
    }
}
