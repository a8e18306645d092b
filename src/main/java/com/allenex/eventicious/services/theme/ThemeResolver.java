/*
 * Maps an event's theme to concrete colours and a menu logo drawable resource. Results come in
 * opposite pairs: for DARK, text colour is the dark colour and inverse text colour is white, and
 * any other theme gets the reverse. Colours are resolved through ContextCompat against the held
 * context, while getMenuLogo is static and returns only a resource id.
 */
package com.allenex.eventicious.services.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventSettingsKt;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.model.events.EventItem;

import ooo.shpyu.R;

public final class ThemeResolver {
	private final Context context;

	public ThemeResolver(Context context) {
		this.context = context;
	}

	public int getTextColor(EventSettings settings) {
		// Any theme other than DARK takes the default branch.
		switch (EventSettingsKt.getTheme(settings)) {
			case DARK:
				return ContextCompat.getColor(context, R.color.dark);
			default:
				return ContextCompat.getColor(context, R.color.white);
		}
	}

	public int getInverseTextColor(EventSettings settings) {
		switch (EventSettingsKt.getTheme(settings)) {
			case DARK:
				return ContextCompat.getColor(context, R.color.white);
			default:
				return ContextCompat.getColor(context, R.color.dark);
		}
	}

	public static int getMenuLogo(EventSettings settings) {
		switch (EventSettingsKt.getTheme(settings)) {
			case DARK:
				return R.drawable.menu_logo_dark;
			default:
				return R.drawable.menu_logo_light;
		}
	}

	/**
	 * Delegates to another overload with the event's theme, so both event types share one colour
	 * rule.
	 */
	public int getTextColor(EventItem event) {
		return getTextColor(event.getTheme());
	}

	public int getTextColor(EventInfo event) {
		return getTextColor(event.getTheme());
	}

	/**
	 * DARK gives pale grey cards; any other theme gives blue grey.
	 */
	public int getCardColor(EventItem event) {
		switch (event.getTheme()) {
			case DARK:
				return ContextCompat.getColor(context, R.color.pale_grey);
			default:
				return ContextCompat.getColor(context, R.color.blue_grey);
		}
	}

	public int getTextColor(EventInfo.Theme theme) {
		// A null theme makes this enum switch throw NullPointerException.
		switch (theme) {
			case DARK:
				return ContextCompat.getColor(context, R.color.dark);
			default:
				return ContextCompat.getColor(context, R.color.white);
		}
	}
}
