/*
 * Groups the interfaces that a search result row uses. SearchItemData is the read-only form of one
 * found profile, ItemView is the row that displays it, ItemBinder fills rows and receives their
 * clicks, and Router is told which item was chosen. The class is abstract and has no members of
 * its own, only these nested types.
 */
package com.allenex.eventicious.ui.registration.search;

import com.allenex.eventicious.api.model.user.ProfileSearchItem;

abstract class SearchContract {
    interface SearchItemData {
        String getFirstName();
        String getLastName();
        String getContactInfo();
        ProfileSearchItem.ContactType getContactType();
        ProfileSearchItem.Role getRole();
        String getImageUrl();
        String getAttendeeId();
    }

    interface ItemView {
        void setName(String firstName, String lastName);
        void setContactInfo(String contact);
        void setImage(String url);
    }

    interface ItemBinder {
        void bind(ItemView view, SearchItemData data);
        void onItemClicked(SearchItemData item);
    }

    interface Router {
        void onItemSelected(SearchItemData item);
    }
}
