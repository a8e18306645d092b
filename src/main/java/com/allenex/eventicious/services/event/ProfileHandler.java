/*
 * Wraps the profile component: it opens the profile card screen and reads flags and option sets
 * from the component's settings for other code. Every getter tolerates missing settings, returning
 * false, null or an empty enum set.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.profile.card.CardScreen;

import java.util.EnumSet;

public final class ProfileHandler extends BaseComponentHandler<ProfileComponent> {

    public ProfileHandler(long componentId, ProfileComponent component) {
        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        return new CardScreen();
    }

    /**
     * Reports the settings' required flag, or false without settings.
     */
    public boolean isProfileVisible() {
        ProfileComponent.Settings settings = component.getSettings();

        return settings != null && settings.isRequired();
    }

    public boolean isClosed() {
        ProfileComponent.Settings settings = component.getSettings();

        return settings != null && settings.isClosed();
    }

    /**
     * Returns the settings' default country code, or null when settings are absent.
     */
    public String getWelcomeText() {
        ProfileComponent.Settings settings = component.getSettings();

        return settings != null ? settings.getDefaultCountryCode() : null;
    }

    public EnumSet<ProfileComponent.RegistrationType> getRegistrationTypes() {
        ProfileComponent.Settings settings = component.getSettings();

        // Without settings, a new empty set is built on each call, so a caller changing it does
        // not affect later results. With settings, the result is whatever the settings return.
        return settings != null ? settings.getRegistrationTypes() : EnumSet.noneOf(ProfileComponent.RegistrationType.class);
    }

    public EnumSet<ProfileComponent.ConfirmationType> getConfirmationTypes() {
        ProfileComponent.Settings settings = component.getSettings();

        return settings != null ? settings.getConfirmationTypes() : EnumSet.noneOf(ProfileComponent.ConfirmationType.class);
    }

    public boolean isPhotoRequired() {
        ProfileComponent.Settings settings = component.getSettings();

        // Reports the settings' show-attendee-info flag, or false without settings.
        return settings != null && settings.isShowAttendeeInfo();
    }
}
