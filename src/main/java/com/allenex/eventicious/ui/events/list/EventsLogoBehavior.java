/*
 * Shrinks a logo view as the AppBarLayout it depends on scrolls up. onLayoutChild records the
 * child's top padding, its content height and the parent's width once the child has a height.
 * onDependentViewChanged then uses those values to scale the child around a horizontal midpoint
 * and a vertical pivot that moves with the scroll. The three values survive state saving through a
 * small Parcelable, and while the content height is 0 no scaling happens.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scales the logo view according to the position of the {@link AppBarLayout} it depends on.
 */
@Keep
final class EventsLogoBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Captured in onLayoutChild or restored from saved state; all three stay 0 before either
     * happens.
     */
    private int topPadding;
    private int contentHeight;
    private int parentWidth;

    public EventsLogoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Reacts to any AppBarLayout sibling.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Guards the division below before the first measured layout.
        if (contentHeight > 0) {
            // With a content height of 200 and the app bar top at -50, percent = 150/200 = 0.75;
            // at top 0 the value is 1, which means full size.
            float percent = (contentHeight + dependency.getTop()) * 1.0f / contentHeight;

            // pivotY = topPadding × (1 - percent); with padding 40 and percent 0.75 it is 10, and
            // at full size it is 0.
            child.setPivotY(topPadding - topPadding * percent);
            // The horizontal pivot is half the parent's width, measured in the child's own
            // coordinates.
            child.setPivotX(parentWidth / 2.0f);
            child.setScaleY(percent);
            child.setScaleX(percent);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Returning false while the height is 0 makes the CoordinatorLayout lay the child out
        // itself; the values are captured on a later pass.
        if (child.getHeight() > 0) {
            parent.onLayoutChild(child, layoutDirection);
            topPadding = child.getPaddingTop();
            // For example, a height of 300 with bottom padding 20 and top padding 40 gives a
            // content height of 240.
            contentHeight = child.getHeight() - child.getPaddingBottom() - child.getPaddingTop();
            parentWidth = parent.getWidth();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, View child) {
        return new SavedState(topPadding, contentHeight, parentWidth);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, View child, Parcelable state) {
        // State from another source is passed up to the base behavior.
        if (state instanceof SavedState) {
            SavedState view2Behavior = SavedState.class.cast(state);
            topPadding = view2Behavior.topPadding;
            contentHeight = view2Behavior.contentHeight;
            parentWidth = view2Behavior.parentWidth;
        } else {
            super.onRestoreInstanceState(parent, child, state);
        }
    }

    private static final class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return createArray(size);
            }

            public SavedState readFromParcel(Parcel in) {
                // The read order must match the write order in writeToParcel.
                int topPadding = in.readInt();
                int contentHeight = in.readInt();
                int parentWidth = in.readInt();

                return new SavedState(topPadding, contentHeight, parentWidth);
            }

            public SavedState[] createArray(int size) {
                // A negative size is clamped to an empty array.
                return new SavedState[Math.max(size, 0)];
            }
        };

        final int topPadding;
        final int contentHeight;
        final int parentWidth;

        SavedState(int topPadding, int contentHeight, int parentWidth) {
            this.topPadding = topPadding;
            this.contentHeight = contentHeight;
            this.parentWidth = parentWidth;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is top padding, then content height, then parent width, which
            // readFromParcel relies on.
            dest.writeInt(topPadding);
            dest.writeInt(contentHeight);
            dest.writeInt(parentWidth);
        }
    }
}
