/*
 * Favorites-screen presenter that keeps the shared favorite save and adds an analytics event
 * labelled "fromFavorites" for each toggle.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.common.view.PlaceholderView;

@SuppressWarnings("WeakerAccess")
public final class FavoritesPresenter extends AttendeesPresenter {

    public FavoritesPresenter(AttendeeListContract.DataSource model,
                              AttendeeListContract.ItemClickListener navigator, AttendeesAdapter adapter,
                              PlaceholderView.Builder placeholder) {

        super(model, navigator, adapter, placeholder);
    }

    @Override
    public void onItemCheck(Object row, boolean selected) {
        toggleFavorite((EventDao.AttendeeDao.AttendeeRow) row, selected);
    }

    @Override
    public void toggleFavorite(EventDao.AttendeeDao.AttendeeRow item, boolean checked) {
        // The save only starts here and finishes later on the main thread, so the analytics event
        // below is sent whether or not the save succeeds.
        super.toggleFavorite(item, checked);

        final String name = AttendeeNames.joinName(item.getFirstName(), item.getLastName());
        if (checked) {
            // The role comes from the row itself, whereas the search source reports its own
            // configured role.
            model.getProfile().trackFavoriteAdded(item.getRole(), name, "fromFavorites");
        } else {
            model.getProfile().trackFavoriteRemoved(item.getRole(), name, "fromFavorites");
        }
    }
}
