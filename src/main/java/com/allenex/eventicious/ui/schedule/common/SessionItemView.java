/*
 * Contract for session row views that report favorite toggles through an ItemCheckListener of
 * SessionItem.
 */
package com.allenex.eventicious.ui.schedule.common;

import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;

public interface SessionItemView {
    void setOnFavoriteChangeListener(final ItemCheckListener<SessionItem> listener);
}
