/*
 * Renders one event card in the events list. The constructor inflates the card layout, sets its
 * rounded background, foreground and elevation, and builds the placeholder drawables, theme
 * resolver and date range formats once. bind then fills the same views from an EventItem each time
 * the card is reused. Text colors come from the theme resolver for the item, and time, place and
 * status show only when present. Icon and background pictures load through Picasso, and any
 * earlier request on the same image view is cancelled first so a reused card never receives the
 * previous item's picture.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.common.view.InfoView;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.utils.DateUtils2;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

final class EventItemView extends FrameLayout {

	private final TextView titleView;
	private final ImageView iconView;
	private final ImageView backgroundView;
	private final InfoView timeInfo;
	private final InfoView placeInfo;
	private final TextView statusView;
	private final ImageView checkView;

	private final DateUtils2.DateRangeFormats rangeFormatter;

	private final ThemeResolver themeColors;
	private final Drawable iconDrawable;
	private final Drawable backgroundDrawable;

	public EventItemView(final Context context) {
		this(context, null);
	}

	public EventItemView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Width matches the parent and height wraps content, so the card spans the row and grows
		// with its text.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Attaches the layout's views as children of this FrameLayout; every findViewById below
		// depends on this having run.
		inflate(getContext(), R.layout.i_event, this);

		setBackground(ContextCompat.getDrawable(context, R.drawable.background_rounded_6));
		setForeground(ContextCompat.getDrawable(context, R.drawable.background_rounded_6_selectable));

		ViewCompat.setElevation(this, (float) getResources().getDimensionPixelSize(R.dimen.content_elevation));

		titleView = findViewById(R.id.event_item_title);
		iconView = findViewById(R.id.event_item_icon);
		backgroundView = findViewById(R.id.event_item_background);

		timeInfo = findViewById(R.id.event_item_time);
		placeInfo = findViewById(R.id.event_item_place);
		statusView = findViewById(R.id.event_item_status);
		checkView = findViewById(R.id.event_item_check);

		// mutate() gives this card its own drawable state, so the setTint calls in bind color only
		// this card's background; the icon placeholder is not mutated and never tinted here.
		backgroundDrawable = DrawableCompat.wrap(
				ContextCompat.getDrawable(getContext(), R.drawable.event_item_background_placeholder).mutate());
		iconDrawable = DrawableCompat.wrap(
				ContextCompat.getDrawable(getContext(), R.drawable.event_item_icon_placeholder));

		themeColors = new ThemeResolver(getContext());

		// Three range patterns plus day, month and year formats made by
		// DateUtils2.createGmtFormat, built once and reused by bind for every item.
		rangeFormatter = new DateUtils2.DateRangeFormats(
				getContext().getString(R.string.rangeformat_same_day),
				getContext().getString(R.string.rangeformat_same_month),
				getContext().getString(R.string.rangeformat_other_month),
				DateUtils2.createGmtFormat(getContext().getString(R.string.rangeformat_day)),
				DateUtils2.createGmtFormat(getContext().getString(R.string.rangeformat_month)),
				DateUtils2.createGmtFormat(getContext().getString(R.string.rangeformat_year)));
	}

	public void bind(final EventItem item) {
		// One color drives the title, both info texts and the status, so all text on the card
		// follows the theme resolved for this item.
		final int primaryTextColor = themeColors.getTextColor(item);

		titleView.setTextColor(primaryTextColor);
		((TextView) timeInfo.findViewById(R.id.info_text)).setTextColor(primaryTextColor);
		((TextView) placeInfo.findViewById(R.id.info_text)).setTextColor(primaryTextColor);
		titleView.setText(item.getTitle());

		// The check mark shows only for items whose visibility is HIDDEN; any other value removes
		// it with GONE.
		checkView.setVisibility(item.getVisibility() == EventInfo.Visibility.HIDDEN ? VISIBLE : GONE);

		final CharSequence time = DateUtils2.formatRange(rangeFormatter, item.getStartTime(), item.getEndTime());

		// A null or empty formatted range hides the time row with GONE, so it takes no space.
		if (!TextUtils.isEmpty(time)) {
			timeInfo.setVisibility(VISIBLE);
			timeInfo.setText(time);
		} else {
			timeInfo.setVisibility(GONE);
		}

		final String location = item.getLocation();
		if (!TextUtils.isEmpty(location)) {
			placeInfo.setVisibility(VISIBLE);
			placeInfo.setText(location);
		} else {
			placeInfo.setVisibility(GONE);
		}

		final String status = item.getStatus();
		if (!TextUtils.isEmpty(status)) {
			statusView.setVisibility(VISIBLE);
			statusView.setText(status);
		} else {
			// INVISIBLE rather than GONE keeps the status slot's space, so cards with and without
			// a status lay out alike.
			statusView.setVisibility(INVISIBLE);
		}
		statusView.setTextColor(primaryTextColor);

		final Picasso picasso = Picasso.get();
		// The view is reused, so a request still running for the previous item would otherwise
		// overwrite this item's icon.
		picasso.cancelRequest(iconView);

		final String icon = item.getIcon();

		// With no icon URL the placeholder is set directly; with one, the same placeholder also
		// serves while loading and on a failed load.
		if (icon != null) {
			// The image views round the loaded pictures themselves.
			picasso.load(icon)
					.centerCrop()
					.fit()
					.placeholder(iconDrawable)
					.error(iconDrawable)
					.into(iconView);
		} else {
			iconView.setImageDrawable(iconDrawable);
		}

		// Clearing the old picture first keeps the previous item's background from showing while
		// the new thumbnail loads.
		picasso.cancelRequest(backgroundView);
		backgroundView.setImageDrawable(null);
		backgroundView.requestLayout();

		if (item.getThumbnail() != null) {
			// The placeholder is tinted with the theme's card color, so a tinted shape shows while
			// the thumbnail loads or if it fails.
			DrawableCompat.setTint(backgroundDrawable, themeColors.getCardColor(item));
			picasso.load(item.getThumbnail())
					.centerCrop(49)
					.fit()
					.placeholder(backgroundDrawable)
					.error(backgroundDrawable)
					.into(backgroundView);
		} else {
			// With neither a thumbnail nor a color the background stays empty, since it was
			// cleared above.
			if (item.getColor() != null) {
				final int color = item.getColor().getValue();
				DrawableCompat.setTint(backgroundDrawable, color);
				backgroundView.setImageDrawable(backgroundDrawable);
			}
		}
	}
}
