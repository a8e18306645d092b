/*
 * A frame whose only child is a plain View, and that child is the drawn fast scroller handle. The
 * constructor reads size, side and inset from styled attributes, places the child with matching
 * gravity and margin, and clears the frame's own background. The background setters are redirected
 * to the child, so styling lands on the drawn handle rather than on the frame.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.allenex.eventicious.AttrStyles;

import ooo.shpyu.R;

public final class FastScrollerHandle extends FrameLayout {
    private final View handleView;

    public FastScrollerHandle(final Context context) {
        this(context, null);
    }

    public FastScrollerHandle(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollerHandle(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.FastScrollerHandle, defStyleAttr, R.style.Eventicious_FastScrollerHandle);

        int width = a.getDimensionPixelSize(3, 0);
        final int height = a.getDimensionPixelSize(1, 0);
        final int insets = a.getDimensionPixelOffset(2, 0);
        final int side = a.getInteger(0, 0);

        a.recycle();

        handleView = new View(context);

        // A width or height of zero or less from the attributes makes the child fill the frame on
        // that axis.
        if (width <= 0) {
            width = LayoutParams.MATCH_PARENT;
        }

        final int h = height > 0 ? height : LayoutParams.MATCH_PARENT;
        final LayoutParams params = new LayoutParams(width, h, createInsetsListener(side));

        // The inset only applies on a chosen side. Side 1 with an 8px inset gives START gravity
        // and an 8px start margin, and side 2 gives END gravity and an end margin. Any other side
        // value centers the child and drops the inset.
        if (insets > 0) {
            if (side == 1) {
                params.setMarginStart(insets);
            } else if (side == 2) {
                params.setMarginEnd(insets);
            }
        }

        handleView.setLayoutParams(params);

        addView(handleView);

        // the background belongs to the handle view, the frame itself stays transparent
        super.setBackground(null);
    }

    @Override
    public void setBackground(final Drawable background) {
        // Guarded because handleView is still null while the superclass constructor runs, so calls
        // arriving then are ignored.
        if (handleView != null) {
            handleView.setBackground(background);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt final int color) {
        if (handleView != null) {
            handleView.setBackgroundColor(color);
        }
    }

    /**
     * Maps the side value to a horizontal gravity: 1 to START, 2 to END, and anything else to
     * CENTER_HORIZONTAL.
     */
    private static int createInsetsListener(final int side) {
        switch (side) {
            case 1:
                return Gravity.START;
            case 2:
                return Gravity.END;
            default:
                return Gravity.CENTER_HORIZONTAL;
        }
    }
}
