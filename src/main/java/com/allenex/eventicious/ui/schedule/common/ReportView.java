/*
 * Renders one report session in the schedule: title, speakers, optional time and location lines,
 * tags and a favourite checkbox. The constructor inflates a layout, which a styled attribute can
 * replace, and caches its child views. setSession is meant to be called again and again on the
 * same view, so every branch resets the state a previous item may have left. Favourite toggles
 * reach the outside through one reused FavoriteHolder, whose session is swapped on each bind and
 * whose listener comes from setOnFavoriteChangeListener.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.common.helpers.InsetsHelper;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.common.view.TagsView;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem;
import com.allenex.eventicious.ui.model.schedule.items.SpeakerItem;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagVisibility;
import com.allenex.eventicious.utils.TimeFormat;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ooo.shpyu.R;

public final class ReportView extends ConstraintLayout implements SessionItemView {
    final private TextView titleView;
    final private ImageView speakerAvatarView;
    final private ImageView speakerIconView;
    final private TextView speakerNameView;
    final private TextView speakerCompanyView;
    final private CheckBox favoriteCheckBox;
    final private TagsView tagsView;
    final private ConstraintLayout contentLayout;
    final private TextView timeView;
    final private TextView locationView;
    final private DateFormat timeFormat;
    /**
     * One holder per view, reused across binds so no new listener is made for each item.
     */
    final private FavoriteHolder favoriteListener = new FavoriteHolder();

    public ReportView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr);


        final TypedArray styledAttributes = getContext()
                .obtainStyledAttributes(attrs, AttrStyles.Styleable.SessionReportView, defStyleAttr, defStyleRes);

        // Slot 0 of the styled array may name a replacement layout; the default report layout is
        // used otherwise.
        inflate(getContext(), styledAttributes.getResourceId(0, R.layout.i_session_report), this);
        styledAttributes.recycle();

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tagsView = ViewCompat.requireViewById(this, R.id.session_report_tags);
        titleView = ViewCompat.requireViewById(this, R.id.session_report_title);
        speakerNameView = ViewCompat.requireViewById(this, R.id.session_report_speaker_name);
        speakerCompanyView = ViewCompat.requireViewById(this, R.id.session_report_speaker_company);
        speakerAvatarView = ViewCompat.requireViewById(this, R.id.session_report_speaker_avatar);
        speakerIconView = ViewCompat.requireViewById(this, R.id.session_report_speaker_icon);
        favoriteCheckBox = ViewCompat.requireViewById(this, R.id.session_report_favorite);
        // Only tags marked visible in the schedule are drawn, on a single line.
        tagsView.setVisibilityProvider(ReportView::isVisibleInSchedule);
        tagsView.setSingleLine(true);

        // The lookups above throw when a view is missing. These use findViewById and may be null,
        // so a layout without time or location lines still works, and setSession checks each one.
        contentLayout = findViewById(R.id.session_report_content);
        timeView = findViewById(R.id.session_report_time);
        locationView = findViewById(R.id.session_report_location);
        timeFormat = new TimeFormat(context, R.string.dateformat_time_12h, R.string.dateformat_time_24h);
        // Formatting in GMT keeps the shown hours independent of the device's time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        InsetsHelper.applyPadding((View) favoriteCheckBox.getParent(), favoriteCheckBox, R.dimen.space_16);
    }

    private static boolean isVisibleInSchedule(final TagItemInfo tag) {
        return TagVisibility.VISIBLE_IN_SCHEDULE == tag.getVisibility();
    }

    public void setSession(final SessionReportItem item) {
        final boolean isFavorite = item.isFavorite();

        titleView.setText(item.getTitle());

        // A pending avatar load from an earlier item is cancelled and the old image cleared, so a
        // reused view never shows the wrong avatar.
        final Picasso picasso = Picasso.get();
        picasso.cancelRequest(speakerAvatarView);
        speakerAvatarView.setImageDrawable(null);

        final List<SpeakerItem> speakers = item.getSpeakers();

        // No speakers: every speaker view is hidden.
        if (speakers.isEmpty()) {
            speakerIconView.setVisibility(GONE);
            speakerAvatarView.setVisibility(GONE);
            speakerNameView.setVisibility(GONE);
            speakerCompanyView.setVisibility(GONE);
        } else if (speakers.size() == 1) {
            speakerIconView.setVisibility(GONE);
            speakerAvatarView.setVisibility(VISIBLE);

            final SpeakerItem speaker = speakers.get(0);
            speakerNameView.setText(AttendeeNames.joinName(speaker.getFirstName(), speaker.getLastName()));
            speakerNameView.setVisibility(VISIBLE);

            // Without a company line the name may wrap to two lines; with one, name and company
            // each get a single line.
            if (TextUtils.isEmpty(speaker.getCompany())) {
                speakerCompanyView.setVisibility(GONE);
                speakerNameView.setSingleLine(false);
                speakerNameView.setMaxLines(2);
            } else {
                speakerCompanyView.setVisibility(VISIBLE);
                speakerCompanyView.setText(speaker.getCompany());
                speakerNameView.setSingleLine(true);
                speakerNameView.setMaxLines(1);
            }

            // The avatar falls back to the default drawable while loading and on error. The cast
            // is needed since into() takes the platform ImageView.
            picasso
                    .load(speaker.getImage())
                    .placeholder(R.drawable.avatar_default_32)
                    .error(R.drawable.avatar_default_32)
                    .centerCrop()
                    .fit()
                    .into((android.widget.ImageView) speakerAvatarView);
        } else {
            // Several speakers: a shared icon replaces the avatar, and all joined names go into
            // one text with no line limit, e.g. names A and B show as "A, B".
            speakerIconView.setVisibility(VISIBLE);
            speakerAvatarView.setVisibility(GONE);
            speakerNameView.setSingleLine(false);
            speakerNameView.setMaxLines(Integer.MAX_VALUE);

            final List<CharSequence> speakerNames = new ArrayList<>(item.getSpeakers().size());

            for (final SpeakerItem speaker : item.getSpeakers()) {
                speakerNames.add(AttendeeNames.joinName(speaker.getFirstName(), speaker.getLastName()));
            }

            speakerNameView.setText(TextUtils.join(", ", speakerNames));
            speakerNameView.setVisibility(VISIBLE);
            speakerCompanyView.setVisibility(GONE);
        }

        // The location and time blocks run only when the layout has those views.
        if (locationView != null) {
            if (item.getShowLocation()) {
                locationView.setVisibility(VISIBLE);
                // Only the first location is shown.
                locationView.setText(item.getLocations().get(0));

                if (contentLayout != null) {
                    contentLayout.setMinHeight(0);
                }
            } else {
                // Without a location line the content keeps a minimum height from a dimension
                // resource. With one, the minimum is reset to 0 so the content sizes itself.
                if (contentLayout != null) {
                    contentLayout.setMinHeight(contentLayout.getContext()
                                                            .getResources()
                                                            .getDimensionPixelSize(R.dimen.schedule_report_minimum_height));
                }

                locationView.setVisibility(GONE);
            }
        }

        if (timeView != null) {
            final Date startDate = item.getStartDate();
            final Date endDate = item.getEndDate();

            // Both dates are needed for the range string; otherwise the text is cleared so no
            // earlier range remains.
            if ((startDate != null) && (endDate != null)) {
                timeView.setText(getContext().getString(R.string.rangeformat_time, timeFormat.format(startDate), timeFormat.format(endDate)));
            } else {
                timeView.setText(null);
            }
        }

        tagsView.setTags(item.getTags());
        // The listener is detached before setChecked so restoring the saved state does not report
        // a change. It is then attached again, bound to the new item.
        favoriteCheckBox.setOnCheckedChangeListener(null);
        favoriteCheckBox.setChecked(isFavorite);
        favoriteCheckBox.setOnCheckedChangeListener(favoriteListener.withSession(item));
    }

    @Override
    public void setOnFavoriteChangeListener(final ItemCheckListener<SessionItem> listener) {
        // Can be set before or after setSession, as the holder reads it only when the box is
        // toggled.
        favoriteListener.listener = listener;
    }

    /**
     * Forwards checkbox changes to the outside listener, together with the session last bound.
     */
    static final class FavoriteHolder implements CompoundButton.OnCheckedChangeListener {
        ItemCheckListener<SessionItem> listener;
        SessionItem session;

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Nothing is reported until a session has been bound and a listener set.
            if ((session != null) && (listener != null)) {
                listener.onItemCheck(session, isChecked);
            }
        }

        /**
         * Replaces the session in place and returns the same holder, so the view keeps one
         * listener object.
         */
        CompoundButton.OnCheckedChangeListener withSession(final SessionItem session) {
            this.session = session;

            return this;
        }
    }
}
