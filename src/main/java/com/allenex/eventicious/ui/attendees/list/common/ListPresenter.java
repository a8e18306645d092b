/*
 * Main attendee list presenter that keeps the shared favorite save and adds an analytics event
 * labelled "fromList" for each toggle.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.common.view.PlaceholderView;

@SuppressWarnings("WeakerAccess")
public final class ListPresenter extends AttendeesPresenter {

    public ListPresenter(AttendeeListContract.DataSource model,
                         AttendeeListContract.ItemClickListener navigator, AttendeesAdapter adapter,
                         PlaceholderView.Builder placeholder) {

        super(model, navigator, adapter, placeholder);
    }

    @Override
    public void onItemCheck(Object row, boolean selected) {
        // Same cast and call as the base class; the virtual call reaches the override below either
        // way.
        toggleFavorite((EventDao.AttendeeDao.AttendeeRow) row, selected);
    }

    @Override
    public void toggleFavorite(EventDao.AttendeeDao.AttendeeRow item, boolean checked) {
        // Analytics are tracked right after the save starts, not after it completes, so the event
        // is sent even when the save fails.
        super.toggleFavorite(item, checked);

        final String name = AttendeeNames.joinName(item.getFirstName(), item.getLastName());
        if (checked) {
            model.getProfile().trackFavoriteAdded(item.getRole(), name, "fromList");
        } else {
            model.getProfile().trackFavoriteRemoved(item.getRole(), name, "fromList");
        }
    }
}
