package com.allenex.eventicious.ui.profile.edit;

/**
 * The phone country chosen for the profile: a region code such as "RU", and whether it was taken
 * from a verified source (the stored phone or the event) rather than picked by hand.
 */
public final class ProfileEditEvent {
    private final String countryCode;
    private final boolean valid;

    public ProfileEditEvent(String countryCode, boolean valid) {
        this.countryCode = countryCode;
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The region code.
     */
    @Override
    public String toString() {
        return countryCode;
    }
}
