/*
 * Works out where the app goes after the splash screen, as a single Command. It first clears the
 * event controller and ignores any failure, then checks whether the user policy counts as
 * accepted; if it does not, the answer is SHOW_USER_POLICY. Otherwise the value observed from the
 * event controller decides. No value gives SHOW_EVENTS. A value is passed through a
 * component-availability check, where true gives SHOW_REGISTRATION and false or no result gives
 * SHOW_MENU.
 */
package com.allenex.eventicious.ui.splash;

import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.consent.AcceptanceRepository;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Maybe;
import io.reactivex.Single;

final class SplashModel implements Splash.Model {
    private final EventContracts.EventController startSplashFlow;
    private final AcceptanceRepository schedule;
    private final AuthComponent.RegistrationStore auth;
    private final EventDao.NotificationDao dbSettings;

    SplashModel(final EventContracts.EventController startSplashFlow, final AcceptanceRepository schedule, final AuthComponent.RegistrationStore auth, final EventDao.NotificationDao dbSettings) {
        this.startSplashFlow = startSplashFlow;
        this.schedule = schedule;
        this.auth = auth;
        this.dbSettings = dbSettings;
    }

    @Override
    public Single<Command> getCommands() {
        // onErrorComplete turns a failed clear into completion, so the flow always goes on to
        // checkBranded.
        return startSplashFlow.clear().onErrorComplete()
                .andThen(checkBranded())
                .flatMap(user -> {
                    if (user) {
                        // Example: observe() emits a state and the availability check yields true,
                        // so the result is SHOW_REGISTRATION. If observe() completes empty,
                        // toSingle supplies SHOW_EVENTS.
                        return startSplashFlow.observe()
                                .flatMap(state -> Maybe.just(state)
                                        .to(new EventComponents.ComponentAvailability(auth, dbSettings))
                                        .map(x -> toCommand(x))
                                        .defaultIfEmpty(Command.SHOW_MENU))
                                .toSingle(Command.SHOW_EVENTS);
                    }
                    return Single.just(Command.SHOW_USER_POLICY);
                });
    }

    private static Command toCommand(final Boolean x) {
        return x ? Command.SHOW_REGISTRATION : Command.SHOW_MENU;
    }

    private Single<Boolean> checkBranded() {
        if (AppConfig.applicationType == ApplicationType.BRANDED) {
            // Branded apps: if the primary component source emits nothing, the result is true
            // without checking acceptance; if it emits, the acceptance value decides.
            return startSplashFlow.observeState()
                    .to(EventComponents.PrimaryComponentSource.create())
                    .flatMap(profileHandler -> schedule.observeAccepted().toMaybe())
                    .toSingle(true);
        } else {
            // Other application types use the acceptance value directly.
            return schedule.observeAccepted();
        }
    }
}
