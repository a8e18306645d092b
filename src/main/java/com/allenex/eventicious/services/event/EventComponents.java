/*
 * Reusable RxJava operators that turn a stream of event states into an authorization flag, an
 * access flag, the event's profile handler, or one matching component. Most of them read the first
 * component list an EventState emits and look for the first ProfileHandler in it through the
 * shared findPrimaryComponent helper. When no list is emitted or no profile handler exists, the
 * result completes empty or falls back to a default. ComponentAvailability has a public
 * constructor; the other operators are built through static create factories.
 */
package com.allenex.eventicious.services.event;

import android.text.TextUtils;
import android.util.Pair;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.auth.AuthComponent;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.Objects;

public class EventComponents {

    /**
     * Deduce authorization state based on optional profile component and it's state
     */
    public static final class AuthorizationCheck implements Function<Maybe<EventContracts.EventState>, Single<Boolean>> {

        /**
         * Queried with the event id, and the result matters only through whether its string form
         * is empty.
         */
        private final AuthComponent.CurrentUserStore accountSource;

        private AuthorizationCheck(final AuthComponent.CurrentUserStore accountSource) {

            this.accountSource = accountSource;
        }

        @Override
        public Single<Boolean> apply(final Maybe<EventContracts.EventState> event) {

            return isAuthorized(event);
        }

        public Single<Boolean> isAuthorized(final Maybe<EventContracts.EventState> event) {

            // An empty source, a state with no component lists, or a list without a ProfileHandler
            // all complete empty upstream, so toSingle turns each of those cases into false rather
            // than an error.
            return event.flatMap(this::authorize).toSingle(false);
        }

        private MaybeSource<Boolean> authorize(final EventContracts.EventState item) {

            // Only the first component list the state emits is examined, and the profile handler
            // only gates the lookup, because the id passed on is the event's own. The final flag
            // is true only when getCurrentUser returns null or a value whose string form is empty;
            // for example, a null user for event 7 yields true.
            return item.getComponents()
                .firstElement()
                .flatMap(AuthorizationCheck::findPrimaryMaybe)
                .map(profile -> extractId(item, profile))
                .map(id -> Objects.toString(accountSource.getCurrentUser(id), ""))
                .map(TextUtils::isEmpty);
        }

        private static MaybeSource<ProfileHandler> findPrimaryMaybe(final List<BaseComponentHandler> components) {

            final ProfileHandler profile = findPrimaryComponent(components);
            // Maybe.just rejects null, so the helper's null result is turned into an empty Maybe
            // instead.
            return profile != null
                ? Maybe.just(profile)
                : Maybe.empty();
        }

        /**
         * The profile argument is ignored, and the id always comes from the event state.
         */
        private static Long extractId(final EventContracts.EventState item, final ProfileHandler profile) {

            return item.getId();
        }

        public static Function<Maybe<EventContracts.EventState>, Single<Boolean>> create(final AuthComponent.CurrentUserStore accountSource) {

            return new AuthorizationCheck(accountSource);
        }
    }

    /**
     * Decides whether an event's components may be shown. The placeholder event yields empty, a
     * record found by watchById yields false, and otherwise the profile handler's visibility and
     * the registration-skip flag decide.
     */
    public static final class ComponentAvailability implements Function<Maybe<EventContracts.EventState>, Maybe<Boolean>> {

        private final AuthComponent.RegistrationStore accountService;
        private final EventDao.NotificationDao eventRepository;

        public ComponentAvailability(AuthComponent.RegistrationStore accountService,
                                     EventDao.NotificationDao eventRepository) {

            this.accountService = accountService;
            this.eventRepository = eventRepository;
        }

        @Override
        public Maybe<Boolean> apply(final Maybe<EventContracts.EventState> event) {

            return checkAccess(event);
        }

        public Maybe<Boolean> checkAccess(final Maybe<EventContracts.EventState> event) {

            return event
                .filter(ComponentAvailability::hasEventId)
                .flatMap(this::resolveAccess);
        }

        private static boolean hasEventId(final EventContracts.EventState item) {

            return item.getId() != -1L;
        }

        /**
         * switchIfEmpty subscribes to the component lookup only when watchById completes without a
         * record. An empty stream of component lists, or a list with no ProfileHandler, leaves the
         * whole result empty.
         */
        private MaybeSource<Boolean> resolveAccess(final EventContracts.EventState item) {

            // A stored record means no access, otherwise the profile component decides
            return eventRepository
                .watchById(item.getId())
                .map(s -> isAvailable(s))
                .switchIfEmpty(item.getComponents()
                    .firstElement()
                    .flatMap(ComponentAvailability::toComponentMaybe)
                    .flatMap(c -> isPrimaryAbsent(item, c)));
        }

        private static Boolean isAvailable(final ProfileEntity profile) {
            // Any record found yields false, whatever it contains.
            return false;
        }

        private static MaybeSource<ProfileHandler> toComponentMaybe(final List<BaseComponentHandler> components) {

            // fromCallable completes empty when findPrimary returns null, which is how a list
            // without a ProfileHandler ends the chain.
            return Maybe.fromCallable(() -> findPrimary(components));
        }

        private static ProfileHandler findPrimary(final List<BaseComponentHandler> components) {

            return findPrimaryComponent(components);
        }

        private MaybeSource<Boolean> isPrimaryAbsent(final EventContracts.EventState state, final ProfileHandler component) {

            // A visible profile grants access at once, without asking the registration store.
            if (component.isProfileVisible()) {
                return Maybe.just(true);
            }

            // Otherwise the result is the inverse of the skip flag: a skipped registration for
            // event 7 gives false and a non-skipped one gives true. An error from the store
            // propagates unchanged.
            return accountService
                .isRegistrationSkipped(state.getId())
                .map(ComponentAvailability::negate)
                .toMaybe();
        }

        private static Boolean negate(final Boolean selected) {

            return !selected;
        }

    }

    public static final class PrimaryComponentSource implements Function<Observable<EventContracts.EventState>, Maybe<ProfileHandler>> {

        private PrimaryComponentSource() {
        }

        @Override
        public Maybe<ProfileHandler> apply(final Observable<EventContracts.EventState> event) {

            // Flattens the component lists of every state the observable emits but keeps only the
            // very first list, so later states are never inspected.
            return event.flatMap(EventContracts.EventState::getComponents)
                .firstElement()
                .flatMap(PrimaryComponentSource::findPrimaryMaybe);
        }

        private static MaybeSource<ProfileHandler> findPrimaryMaybe(final List<BaseComponentHandler> components) {

            final ProfileHandler profile = findPrimaryComponent(components);
            return profile != null
                ? Maybe.just(profile)
                : Maybe.empty();
        }

        public static Function<Observable<EventContracts.EventState>, Maybe<ProfileHandler>> create() {

            return new PrimaryComponentSource();
        }
    }

    /**
     * Keeps the event state together with its profile handler so downstream code gets both at
     * once; a state without a profile handler is dropped, leaving the Maybe empty.
     */
    public static final class ComponentPairer implements Function<Maybe<EventContracts.EventState>, Maybe<Pair<EventContracts.EventState,
        ProfileHandler>>> {

        private ComponentPairer() {
        }

        @Override
        public Maybe<Pair<EventContracts.EventState, ProfileHandler>> apply(final Maybe<EventContracts.EventState> event) {

            return event.flatMap(ComponentPairer::toPairSource);
        }

        private static MaybeSource<Pair<EventContracts.EventState, ProfileHandler>> toPairSource(final EventContracts.EventState item) {

            return item.getComponents()
                .firstElement()
                .flatMap(ComponentPairer::findPrimaryMaybe)
                .map(p -> pair(item, p));
        }

        private static MaybeSource<ProfileHandler> findPrimaryMaybe(final List<BaseComponentHandler> components) {

            final ProfileHandler profile = findPrimaryComponent(components);
            return profile != null
                ? Maybe.just(profile)
                : Maybe.empty();
        }

        private static Pair<EventContracts.EventState, ProfileHandler> pair(final EventContracts.EventState item, final ProfileHandler profile) {

            return new Pair<>(item, profile);
        }

        public static Function<Maybe<EventContracts.EventState>, Maybe<Pair<EventContracts.EventState, ProfileHandler>>> create() {

            return new ComponentPairer();
        }
    }

    /**
     * Returns the first ProfileHandler in list order, or null for an empty list or one without
     * any; each caller wraps that null as an empty Maybe.
     */
    private static ProfileHandler findPrimaryComponent(final List<BaseComponentHandler> components) {
        for (BaseComponentHandler c : components) {
            if (c instanceof ProfileHandler) {
                return (ProfileHandler) c;
            }
        }

        return null;
    }

    public static final class ComponentSelector implements ObservableTransformer<EventContracts.EventState, BaseComponentHandler> {

        private final Predicate<BaseComponentHandler> predicate;

        private ComponentSelector(final Predicate<BaseComponentHandler> predicate) {
            this.predicate = predicate;
        }

        @Override
        public ObservableSource<BaseComponentHandler> apply(final Observable<EventContracts.EventState> event) {

            // switchMap drops the component stream of an earlier state once a new state arrives,
            // so the selection follows the latest event. Each emitted list then yields its first
            // matching component, and a list with no match emits nothing without ending the
            // stream.
            return event
                .switchMap(EventContracts.EventState::getComponents)
                .flatMapMaybe(this::selectFirstMatch);
        }

        /**
         * An exception thrown by the predicate propagates out of flatMapMaybe and terminates the
         * stream with that error.
         */
        private MaybeSource<BaseComponentHandler> selectFirstMatch(final List<BaseComponentHandler> items) throws Exception {

            for (BaseComponentHandler c : items) {
                if (predicate.test(c)) {
                    return Maybe.just(c);
                }
            }

            return Maybe.empty();
        }

        public static ObservableTransformer<EventContracts.EventState, BaseComponentHandler> create(final Predicate<BaseComponentHandler> predicate) {

            return new ComponentSelector(predicate);
        }
    }

}
