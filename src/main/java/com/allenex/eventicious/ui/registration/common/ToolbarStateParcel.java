/*
 * Immutable ToolbarStateModel that can also be written to a Parcel, so toolbar state can travel
 * through Android's Parcelable mechanism. It holds two flags and three ints, set once by the
 * constructor or read back from a Parcel.
 */
package com.allenex.eventicious.ui.registration.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarStateModel;

final class ToolbarStateParcel implements Parcelable, ToolbarStateModel {

    /**
     * Required by Parcelable; rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<ToolbarStateParcel> CREATOR = new Creator<ToolbarStateParcel>() {

        @Override
        public ToolbarStateParcel createFromParcel(final Parcel in) {
            return new ToolbarStateParcel(in);
        }

        @Override
        public ToolbarStateParcel[] newArray(final int size) {
            return new ToolbarStateParcel[size];
        }
    };

    private final boolean showNavigation;
    private final boolean showNavigationVisible;
    private final int navigationIcon;
    private final int menuId;
    private final int toolbarColor;

    ToolbarStateParcel(final boolean showNavigation,
                       final boolean showNavigationVisible,
                       final int navigationIcon,
                       final int menuId,
                       final int toolbarColor) {
        this.showNavigation = showNavigation;
        this.showNavigationVisible = showNavigationVisible;
        this.navigationIcon = navigationIcon;
        this.menuId = menuId;
        this.toolbarColor = toolbarColor;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, two bytes then three ints;
     * changing one side alone misreads every later field.
     */
    private ToolbarStateParcel(final Parcel in) {
        this.showNavigation = in.readByte() != 0;
        this.showNavigationVisible = in.readByte() != 0;
        this.navigationIcon = in.readInt();
        this.menuId = in.readInt();
        this.toolbarColor = in.readInt();
    }

    /**
     * Returns the showNavigation field, while showNavigation() returns showNavigationVisible. With
     * ToolbarStateSource's arguments, this getter is true when a menu or an icon exists and drives
     * toolbar visibility; the other is true only when an icon exists.
     */
    @Override
    public boolean showNavigationVisible() {
        return showNavigation;
    }

    @Override
    public boolean showNavigation() {
        return showNavigationVisible;
    }

    @Override
    public int navigationIcon() {
        return navigationIcon;
    }

    @Override
    public int menuId() {
        return menuId;
    }

    @Override
    public int toolbarColor() {
        return toolbarColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (showNavigation ? 1 : 0));
        dest.writeByte((byte) (showNavigationVisible ? 1 : 0));
        dest.writeInt(navigationIcon);
        dest.writeInt(menuId);
        dest.writeInt(toolbarColor);
    }
}
