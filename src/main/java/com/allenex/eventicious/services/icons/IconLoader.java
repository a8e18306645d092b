package com.allenex.eventicious.services.icons;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import ooo.shpyu.R;

/**
 * Drawables by name: the icons the event content names ("star" is icon_star_16 in lists and on
 * maps, icon_star_32 in the menu) and the flags of countries ("RU" is flag_ru).
 */
public final class IconLoader {

    private IconLoader() {
    }

    /**
     * A menu icon; the default when there is none of that name.
     */
    public static int getIcon(String name, int defaultResId) {
        return findDrawable("icon_" + name + "_32", defaultResId);
    }

    /**
     * A list or map icon; the default when there is none of that name.
     */
    public static int getIconResource(String name, int defaultResId) {
        return findDrawable("icon_" + name + "_16", defaultResId);
    }

    public static int getResourceId(String name, int defaultResId) {
        return getIconResource(name, defaultResId);
    }

    /**
     * The flag of a country (ISO 3166 region code), 0 when there is none.
     */
    public static int getIconResource(Context context, String regionCode) {
        if (TextUtils.isEmpty(regionCode)) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + regionCode.toLowerCase(Locale.US),
                "drawable", context.getPackageName());
    }

    public static int getIconRes(Context context, String regionCode) {
        return getIconResource(context, regionCode);
    }

    private static int findDrawable(String name, int defaultResId) {
        if (TextUtils.isEmpty(name)) {
            return defaultResId;
        }
        try {
            return R.drawable.class.getField(name.toLowerCase(Locale.US)).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return defaultResId;
        }
    }
}
