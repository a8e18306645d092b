/*
 * Builds fixed menu entries from string and drawable resources, tagged by a private type code so
 * callers can recognise the exit entry and the attendee-info entry among adapter items. The exit
 * entry is one shared instance, while each attendee-info request builds a new one, optionally with
 * a literal title replacing the resource. For diffing any two static items count as the same
 * entry, and only their resources, type and custom title tell content apart.
 */
package com.allenex.eventicious.ui.menu.items;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.brarotix.adapter.diff.DiffItem;

import java.util.Objects;

import ooo.shpyu.R;
import com.brarotix.adapter.AdapterItem;

public final class StaticMenuItem implements MenuItem2 {

    private static final int EXIT_MENU_ITEM = 1;
    private static final int ATTENDEE_INFO_ITEM = 2;
    /**
     * One shared instance, so exitItem returns the same object on every call.
     */
    private static final StaticMenuItem EXIT_ITEM = new StaticMenuItem(R.string.menu_exit, R.drawable.icon_exit_32, EXIT_MENU_ITEM);

    public static StaticMenuItem exitItem() {
        return EXIT_ITEM;
    }

    @StringRes
    private final int titleRes;
    /**
     * Not final because withCustomTitle sets it after construction; when non-null it takes
     * precedence over titleRes in bindView.
     */
    @Nullable
    private String customTitle;
    @DrawableRes
    private final int iconRes;
    private final int type;

    private StaticMenuItem(@StringRes final int titleRes, @DrawableRes final int iconRes, final int type) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.type = type;
    }

    public static StaticMenuItem attendeeInfoItem() {
        return new StaticMenuItem(R.string.menu_attendee_info, R.drawable.icon_info_32, ATTENDEE_INFO_ITEM);
    }

    public static StaticMenuItem withCustomTitle(final String customTitle) {
        // A zero title resource is stored because bindView reads the custom title instead whenever
        // it is non-null; the type stays ATTENDEE_INFO_ITEM, so isAttendeeInfoItem is true for
        // these items too.
        final StaticMenuItem item = new StaticMenuItem(0, R.drawable.icon_info_32, ATTENDEE_INFO_ITEM);
        item.customTitle = customTitle;

        return item;
    }

    @Override
    public boolean areContentsSame(final DiffItem item) {
        return hasSameContent((StaticMenuItem) item);
    }

    @Override
    public boolean areItemsSame(final DiffItem item) {
        return isSameItem((StaticMenuItem) item);
    }

    /**
     * Always true, so during a diff only hasSameContent separates one static item from another.
     */
    public boolean isSameItem(final StaticMenuItem item) {
        return true;
    }

    public boolean hasSameContent(final StaticMenuItem item) {
        return titleRes == item.titleRes &&
            iconRes == item.iconRes &&
            type == item.type &&
            Objects.equals(customTitle, item.customTitle);
    }

    @Override
    public void bindView(@NonNull final MenuItemView view) {
        if (customTitle == null) {
            view.setTitle(titleRes);
        } else {
            view.setTitle(customTitle);
        }

        view.setIcon(iconRes);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final StaticMenuItem that = (StaticMenuItem) o;

        // Since isSameItem is always true, equality reduces to hasSameContent; hashCode uses the
        // same four fields, keeping the two consistent.
        return isSameItem(that) && hasSameContent(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(titleRes, customTitle, iconRes, type);
    }

    public static boolean isExitItem(final AdapterItem item) {
        return isItemOfType(item, EXIT_MENU_ITEM);
    }

    public static boolean isAttendeeInfoItem(final AdapterItem item) {
        return isItemOfType(item, ATTENDEE_INFO_ITEM);
    }

    /**
     * instanceof is false for null, so a null item matches no type.
     */
    private static boolean isItemOfType(final Object item, final int type) {
        return item instanceof StaticMenuItem && StaticMenuItem.class.cast(item).type == type;
    }
}
