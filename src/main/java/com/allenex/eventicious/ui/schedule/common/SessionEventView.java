/*
 * A row view for an event-style session, showing an icon, a title, an optional time range and a
 * favorite checkbox. setSession binds one item. A single FavoriteListener holds both the current
 * item and the outside listener, so a rebind swaps only the item. The checkbox listener is removed
 * around setChecked, so setting the state in code is not reported as a user toggle.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.services.icons.IconLoader;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.common.helpers.InsetsHelper;
import com.allenex.eventicious.ui.model.schedule.items.SessionEventItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.utils.TimeFormat;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ooo.shpyu.R;

public final class SessionEventView extends ConstraintLayout implements SessionItemView {
    private final TextView titleView;
    private final ImageView iconView;
    private final CheckBox favoriteCheckBox;
    private final TextView timeView;
    private final DateFormat timeFormat;
    private final FavoriteListener favoriteListener = new FavoriteListener();

    public SessionEventView(final Context context,
                            final AttributeSet attrs,
                            final int defStyleAttr,
                            final int defStyleRes) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, AttrStyles.Styleable.SessionEventView, defStyleAttr, defStyleRes);
        // Attribute index 0 can override the layout; otherwise the default event layout is
        // inflated.
        inflate(getContext(), a.getResourceId(0, R.layout.i_session_event), this);
        a.recycle();
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // requireViewById throws if an id is missing. The time view is looked up with findViewById
        // and may be null, which setSession checks.
        titleView = (TextView) ViewCompat.requireViewById(this, R.id.session_event_title);
        iconView = (ImageView) ViewCompat.requireViewById(this, R.id.session_event_icon);
        favoriteCheckBox = (CheckBox) ViewCompat.requireViewById(this, R.id.session_event_favorite);
        timeView = findViewById(R.id.session_event_time);

        // Built from the 12-hour and 24-hour time format string resources.
        timeFormat = new TimeFormat(
                context,
                R.string.dateformat_time_12h,
                R.string.dateformat_time_24h
        );
        // Times are formatted in GMT, not the device time zone, so the shown hours do not depend
        // on where the device is.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The checkbox's touch area is widened by the space_16 dimension.
        InsetsHelper.applyTouchInset(this, favoriteCheckBox, R.dimen.space_16);
    }

    public void setSession(final SessionEventItem session) {
        // -1 is the fallback when the icon name resolves to no resource, and hides the icon.
        final int iconId = IconLoader.getIconResource(session.getIcon(), -1);
        if (iconId != -1) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(iconId);
        } else {
            iconView.setVisibility(GONE);
        }

        titleView.setText(session.getTitle());

        if (timeView != null) {
            final Date startDate = session.getStartDate();
            final Date endDate = session.getEndDate();

            // Both ends are needed to show a range. Otherwise the text is cleared, so a recycled
            // row does not keep an old time.
            if (startDate != null && endDate != null) {
                timeView.setText(
                        getContext().getString(
                                R.string.rangeformat_time,
                                timeFormat.format(startDate),
                                timeFormat.format(endDate)
                        )
                );
            } else {
                timeView.setText(null);
            }
        }

        // The listener is removed before setChecked, so binding a row does not fire a favorite
        // change.
        favoriteCheckBox.setOnCheckedChangeListener(null);
        favoriteCheckBox.setChecked(session.isFavorite());
        favoriteCheckBox.setOnCheckedChangeListener(
                favoriteListener.withItem(
                        session
                )
        );
    }

    @Override
    public void setOnFavoriteChangeListener(final ItemCheckListener<SessionItem> listener) {
        // The listener is read when the checkbox changes, so it can be set before or after
        // setSession.
        favoriteListener.listener = listener;
    }

    static final class FavoriteListener implements CompoundButton.OnCheckedChangeListener {
        ItemCheckListener<SessionItem> listener;
        SessionItem item;

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The change is dropped silently if no item is bound yet or no listener is set.
            if (item != null && listener != null) {
                listener.onItemCheck(item, isChecked);
            }
        }

        /**
         * Stores the item and returns the same listener instance, so rebinding does not allocate a
         * new one.
         */
        CompoundButton.OnCheckedChangeListener withItem(final SessionItem item) {
            this.item = item;
            return this;
        }
    }
}
