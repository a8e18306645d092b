/*
 * Adapts a ProfileSearchItem to SearchItemData by passing each getter straight through. The list
 * code reads profiles only through SearchItemData.
 */
package com.allenex.eventicious.ui.registration.search;

import com.allenex.eventicious.api.model.user.ProfileSearchItem;

class SearchItemWrapper implements SearchContract.SearchItemData {
    private final ProfileSearchItem profile;

    SearchItemWrapper(final ProfileSearchItem profile) {this.profile = profile;}


    @Override
    public String getFirstName() {
        return profile.getFirstName();
    }

    @Override
    public String getLastName() {
        return profile.getLastName();
    }

    @Override
    public String getContactInfo() {
        // Contact info comes from the profile's getContact, the only getter here whose name
        // differs from the one it implements.
        return profile.getContact();
    }

    @Override
    public ProfileSearchItem.ContactType getContactType() {
        return profile.getContactType();
    }

    @Override
    public ProfileSearchItem.Role getRole() {
        return profile.getRole();
    }

    @Override
    public String getImageUrl() {
        return profile.getImageUrl();
    }

    @Override
    public String getAttendeeId() {
        return profile.getAttendeeId();
    }
}
