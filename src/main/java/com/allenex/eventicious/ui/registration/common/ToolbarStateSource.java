/*
 * Computes the toolbar state for a registration screen from five inputs: whether the event profile
 * is hidden, whether the app is a branded build, the step index and step kind from the key, and
 * the event's text colour. The five Singles are zipped, so a state appears only after all of them
 * emit, and toToolbarState maps them to an icon, a menu and two visibility flags.
 */
package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarStateModel;

import io.reactivex.Single;

import java.util.Arrays;

import ooo.shpyu.R;

public final class ToolbarStateSource implements RegistrationContract.ToolbarContract.ToolbarStateSupplier {

    private final RegistrationCommonKey toolbarConfig;
    private final EventContracts.EventController eventsProvider;
    private ThemeResolver themeProvider;

    public ToolbarStateSource(final EventContracts.EventController eventsDep,
                              final ThemeResolver themeProvider,
                              final RegistrationCommonKey toolbarConfig) {
        this.toolbarConfig = toolbarConfig;
        this.eventsProvider = eventsDep;
        this.themeProvider = themeProvider;
    }

    @Override
    public Single<ToolbarStateModel> toolbarState() {
        // If any source fails, the zipped Single fails; the defaults in profileHidden and
        // toolbarColor cover sources that emit nothing.
        return Single.zip(Arrays.asList(new Single<?>[]{
                        profileHidden(),
                        branded(),
                        stepIndex(),
                        stepKind(),
                        toolbarColor()}),
                ToolbarStateSource::toToolbarState);
    }

    // values arrive in the order zipped above; -1 means no icon or no menu
    private static RegistrationContract.ToolbarContract.ToolbarStateModel toToolbarState(final Object[] values) {
        final boolean profileHidden = (Boolean) values[0];
        final boolean branded = (Boolean) values[1];
        final int stepIndex = (Integer) values[2];
        final int stepKind = (Integer) values[3];
        final int toolbarColor = (Integer) values[4];

        final int navigationIcon;

        // Kind 0 shows the menu icon only when the profile is hidden; kind 1 shows back only at
        // step index 1; any other kind shows no icon.
        switch (stepKind) {
            case 0:
                navigationIcon = profileHidden ? R.drawable.toolbar_menu_icon : -1;
                break;
            case 1:
                navigationIcon = stepIndex == 1 ? R.drawable.back : -1;
                break;
            default:
                navigationIcon = -1;
        }

        final int menu;

        // Example: hidden profile, kind 1, index 1 gives the back icon and m_skip; visible
        // profile, index 0, not branded gives no icon and m_auth_exit.
        if (profileHidden) {
            menu = stepKind == 1 ? R.menu.m_skip : -1;
        } else {
            menu = stepIndex == 0 && !branded ? R.menu.m_auth_exit : -1;
        }

        // First flag: an icon or a menu exists; second: an icon exists. The second example above
        // gives (true, false).
        return new ToolbarStateParcel(menu != -1 || navigationIcon != -1, navigationIcon != -1, navigationIcon, menu, toolbarColor);
    }

    private Single<Boolean> profileHidden() {
        // A missing primary component counts as hidden.
        return eventsProvider.observeState()
                .to(EventComponents.PrimaryComponentSource.create())
                .map(ToolbarStateSource::isHidden)
                .toSingle(Boolean.valueOf(true));
    }

    private static Boolean isHidden(final ProfileHandler handler) {
        return !handler.isProfileVisible();
    }

    private Single<Boolean> branded() {
        return Single.fromCallable(ToolbarStateSource::isBranded);
    }

    private static Boolean isBranded() {
        return AppConfig.applicationType == ApplicationType.BRANDED;
    }

    private Single<Integer> stepIndex() {
        return Single.just(Integer.valueOf(toolbarConfig.stepIndex));
    }

    private Single<Integer> stepKind() {
        return Single.just(Integer.valueOf(toolbarConfig.stepKind));
    }

    private Single<Integer> toolbarColor() {
        // Only the first settings value is used; with none, the colour is -1.
        return eventsProvider.observeState()
                .flatMap(EventContracts.EventState::getSettings)
                .firstElement()
                .map(this::themeColor)
                .toSingle(Integer.valueOf(-1));
    }

    private Integer themeColor(final EventSettings settings) {
        return themeProvider.getTextColor(settings);
    }
}
