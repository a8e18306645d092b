/*
 * Builds the menu's item list as a reactive stream from the event controller's state, and answers
 * the presenter's one-shot questions about sign-in and the schedule first-visit flag. In
 * loadItems, each EventState becomes a MenuData: its settings and strings are combined with its
 * tag-filtered components, and each component is paired with its BadgeCounter. Each MenuData is
 * then joined with the stored profile into an EventMenuState. buildMenuItems lays that out in
 * order: logo, components, divider, profile, admin, exit and the trailing logos. Each switchMap
 * disposes the work for an older value when a newer one arrives. The schedule flag is stored per
 * id in StateStore under the key "schedule_opened".
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.text.TextUtils;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.db.EventDao.SessionIdDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.services.auth.AuthComponent.CurrentUserStore;
import com.allenex.eventicious.services.event.AdministrationHandler;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.menu.dividers.DividerAdapter;
import com.allenex.eventicious.ui.menu2.MenuLogoDelegate;
import com.allenex.eventicious.ui.menu.items.ServiceMenuItem;
import com.allenex.eventicious.ui.menu.items.StaticMenuItem;
import com.allenex.eventicious.ui.menu.logos.BrandingLogoAdapter;
import com.allenex.eventicious.ui.menu.logos.LogoAdapter;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.brarotix.adapter.diff.DiffItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

final class MenuModel implements MenuContract.Model {

    private final Context context;
    private final EventController dataSource;
    private final CurrentUserStore auth;
    private final NotificationDao eventsDao;
    private final SessionIdDao settingsDao;
    private final StateStore prefs;
    private final Analytics appConfig;

    /**
     * Every dependency is taken from the AppComponent once, here, and then reused for the life of
     * the model.
     */
    MenuModel(final Context context, final App.AppComponent appComponent) {
        this.context = context;

        dataSource = appComponent.getEventsStorage().getController();

        auth = appComponent.getAuth().getUserStore();
        eventsDao = appComponent.getDatabase().getNotificationDao();
        settingsDao = appComponent.getDatabase().getSessionIdDao();

        prefs = appComponent.getServices();
        appConfig = appComponent.getAnalytics();
    }

    public Observable<EventState> observeData() {
        return dataSource.observeState();
    }

    @Override
    public Single<Boolean> observeAuthorized() {
        // Only the first emitted state's id is used, and the stream then stops. firstOrError makes
        // the Single fail if the state stream completes without emitting.
        return dataSource.observeState()
                .map(EventState::getId)
                .firstOrError()
                .map(auth::hasCurrentUser);
    }

    @Override
    public Single<Boolean> observeScheduleNotOpened() {
        return dataSource.observeState()
                .map(EventState::getId)
                .firstOrError()
                .map(this::isScheduleNotOpened);
    }

    private Boolean isScheduleNotOpened(final Long eventId) {
        // A flag that was never written reads as false, so an id whose schedule was never opened
        // yields true.
        return !prefs.getEventBoolean(eventId, "schedule_opened", false);
    }

    @Override
    public void setScheduleOpened(final long componentId) {
        // Writes the same key that isScheduleNotOpened reads, so afterwards that check returns
        // false for the same id.
        prefs.putEventBoolean(componentId, "schedule_opened", true);
    }

    private RegistrationContract.StartPresenter buildRegistration(final int resultCode) {
        // A new presenter is built on every call, with the result code carried inside the
        // AuthMenuSource.
        return new RegistrationStatePresenter(dataSource, eventsDao,
                settingsDao, new AuthMenuSource(context, resultCode));
    }

    @Override
    public Single<RegistrationContract.StartPresenter> getRegistration(final int resultCode) {
        // fromCallable delays construction until subscription, so nothing is built unless the
        // Single is subscribed.
        return Single.fromCallable(() -> buildRegistration(resultCode));
    }

    @Override
    public Analytics getSettings() {
        return appConfig;
    }

    @Override
    public Observable<List<DiffItem>> loadItems() {
        // The log runs once per MenuData, before the profile lookup, so profile changes alone do
        // not log again.
        return observeData()
                .switchMap(this::loadMenuData)
                .doOnNext(MenuModel::logMenuOutput)
                .switchMap(this::loadEventState)
                .map(MenuModel::buildMenuItems);
    }

    private ObservableSource<MenuData> loadMenuData(final EventState state) {
        // combineLatest emits nothing until settings, strings and component items have each
        // emitted at least once. After that, a change in any one of them yields a new MenuData for
        // the same state.
        return Observable.combineLatest(
                state.getSettings(),
                state.getStrings(),
                state.getComponents()
                        .compose(TagFilter.forComponents(state.getId(), eventsDao))
                        .distinctUntilChanged()
                        .switchMap(MenuModel::zipComponentStates)
                        .distinctUntilChanged(),
                (settings, strings, components) ->
                        createMenuData(state, settings, strings, components));
    }

    private static ObservableSource<List<MenuData.ComponentItem>> zipComponentStates(
            final List<BaseComponentHandler> components) {

        // RxJava's combineLatest over an empty source list completes without emitting, so the
        // empty case emits an empty list directly and the menu can still be built.
        if (components.isEmpty()) {
            return Observable.just(Collections.emptyList());
        } else {
            final List<ObservableSource<BadgeCounter>> states = new ArrayList<>();
            for (final BaseComponentHandler component : components) {
                states.add(component.getStateObservable());
            }
            // The combiner runs again whenever any component's badge changes. Nothing is emitted
            // until every component's badge source has emitted once.
            return Observable.combineLatest(states, stateObjects ->
                    pairComponents(components, stateObjects));
        }
    }

    /**
     * stateObjects lines up with components by index because the sources were added in component
     * order, so element i is the BadgeCounter of component i.
     */
    private static List<MenuData.ComponentItem> pairComponents(
            final List<BaseComponentHandler> components, final Object[] stateObjects) {

        final List<MenuData.ComponentItem> pairs = new ArrayList<>();
        for (int i = 0; i < stateObjects.length; i++) {
            pairs.add(new MenuData.ComponentItem(
                    components.get(i), (BadgeCounter) stateObjects[i]));
        }
        return pairs;
    }

    private static MenuData createMenuData(
            final EventState state,
            final EventSettings settings,
            final EventStrings strings,
            final List<MenuData.ComponentItem> componentItems) {

        return new MenuData(state.getId(), settings, strings, componentItems);
    }

    private static void logMenuOutput(final MenuData menuData) {
        Logger2.log("Menu", "onNextOutput: %s", menuData.components);
    }

    private ObservableSource<EventMenuState> loadEventState(final MenuData menuData) {
        // Each new profile id cancels a profile lookup that is still pending, through
        // switchMapSingle.
        return eventsDao
                .observeProfileId(menuData.eventId)
                .switchMapSingle(eventId -> resolveEventState(menuData, eventId));
    }

    private SingleSource<EventMenuState> resolveEventState(
            final MenuData menuData, final Long eventId) {

        // An id of -1 from observeProfileId means no profile, so the state carries a null profile.
        // The lookup itself uses menuData.eventId, and an empty result falls back to the same
        // null-profile state through toSingle.
        if (eventId == -1) {
            return Single.just(new EventMenuState(menuData, null));
        } else {
            return eventsDao.getProfile(menuData.eventId)
                    .map(event -> createEventState(menuData, event))
                    .toSingle(new EventMenuState(menuData, null));
        }
    }

    private static EventMenuState createEventState(
            final MenuData menuData, final ProfileEntity eventEntity) {
        return new EventMenuState(menuData, eventEntity);
    }

    private static List<DiffItem> buildMenuItems(final EventMenuState state) {

        // The list is raw so items of different kinds can be added and returned as List<DiffItem>.
        // The capacity is only a size hint.
        final List items = new ArrayList<>(state.components.size());
        final EventSettings.Branding branding = state.settings.getBranding();

        final EventSettings.Branding.MenuLogo menuLogo = branding != null ? branding.getMenuLogo() : null;

        // add menu logo
        if (branding != null && !TextUtils.isEmpty(branding.getMenuImage()) ||
                menuLogo != null && !TextUtils.isEmpty(menuLogo.getImageUrl())) {

            items.add(new MenuLogoDelegate.MenuLogoItem(state.settings));
        }

        ServiceMenuItem profileScreen = null;
        ServiceMenuItem adminScreen = null;

        // build normal component items
        for (final MenuData.ComponentItem componentState : state.components) {
            // Profile and admin components are kept out of the grid and added after the divider.
            // If several match, the last one wins, and these items carry no badge.
            if (componentState.component instanceof ProfileHandler) {
                profileScreen = new ServiceMenuItem(componentState.component);
            } else if (componentState.component instanceof AdministrationHandler) {
                adminScreen = new ServiceMenuItem(componentState.component);
            } else {
                // add service item
                items.add(new ServiceMenuItem(
                        componentState.component, componentState.badge));
            }
        }

        // add divider
        if (!items.isEmpty() && (profileScreen != null || adminScreen != null
                || AppConfig.applicationType != ApplicationType.BRANDED)) {

            items.add(new DividerAdapter.DividerItem());
        }

        // add profile
        if (profileScreen != null) {
            items.add(profileScreen);

            // The attendee-info entry needs a loaded profile with a non-empty display name. A
            // non-empty title from the event strings replaces the default entry.
            if (state.event != null && !TextUtils.isEmpty(AttendeeNames.getDisplayName(state.event))) {
                final EventStrings.AttendeeInfo attendeeInfo = state.strings.getAttendeeInfo();
                if (attendeeInfo != null && !TextUtils.isEmpty(attendeeInfo.getTitle())) {
                    items.add(StaticMenuItem.withCustomTitle(attendeeInfo.getTitle()));
                } else {
                    items.add(StaticMenuItem.attendeeInfoItem());
                }
            }
        }

        // add admin
        if (adminScreen != null) {
            items.add(adminScreen);
        }

        // add exit
        if (AppConfig.applicationType != ApplicationType.BRANDED) {
            items.add(StaticMenuItem.exitItem());
        }

        final EventSettings.Branding.MenuLogo brandingLogo = branding != null ? branding.getBrandingLogo() : null;
        final EventSettings.Branding.EventiciousMenuLogo eventicious = branding != null ? branding.getEventiciousLogo() : null;

        // add branding logo
        if (brandingLogo != null && !TextUtils.isEmpty(brandingLogo.getImageUrl())) {
            items.add(new BrandingLogoAdapter.BrandingLogoItem(brandingLogo));
        }

        // add eventicious logo
        if (eventicious != null && eventicious.isVisible()) {
            items.add(new LogoAdapter.LogoItem(new MenuSettings(state.settings)));
        }

        return items;
    }

    /**
     * This is an immutable snapshot of one event's settings, strings and badged components, passed
     * down the loadItems chain.
     */
    private static class MenuData {

        final long eventId;
        final EventSettings settings;
        final EventStrings strings;
        final List<ComponentItem> components;

        private MenuData(
                final long eventId,
                final EventSettings settings,
                final EventStrings strings,
                final List<ComponentItem> componentItems) {

            this.eventId = eventId;
            this.settings = settings;
            this.strings = strings;
            this.components = componentItems;
        }

        private static class ComponentItem {

            final BaseComponentHandler component;
            final BadgeCounter badge;

            private ComponentItem(
                    final BaseComponentHandler component,
                    final BadgeCounter badge) {
                this.component = component;
                this.badge = badge;
            }

            @Override
            public String toString() {
                return String.format(Locale.US, "Component[name=%s, badge=%s]",
                        component.getTitle(), badge);
            }

            /**
             * Compares component and badge, so the distinctUntilChanged after zipping drops a list
             * whose pairs all equal the previous list's pairs.
             */
            @Override
            public boolean equals(final Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                final ComponentItem that = (ComponentItem) o;
                return Objects.equals(component, that.component) &&
                        Objects.equals(badge, that.badge);
            }

            @Override
            public int hashCode() {
                return Objects.hash(component, badge);
            }
        }
    }

    /**
     * Copies every MenuData field and adds the profile, which is null when none exists or none was
     * found.
     */
    private static class EventMenuState extends MenuData {

        final ProfileEntity event;

        private EventMenuState(final MenuData menuData, final ProfileEntity event) {
            super(menuData.eventId, menuData.settings, menuData.strings, menuData.components);
            this.event = event;
        }
    }
}
