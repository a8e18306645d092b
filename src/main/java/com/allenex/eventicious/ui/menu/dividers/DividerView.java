/*
 * Inflates the menu divider layout into itself; the shorter constructors chain down to the
 * three-argument one with a null attribute set and default style 0, so inflation happens exactly
 * once whichever constructor is used.
 */
package com.allenex.eventicious.ui.menu.dividers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ooo.shpyu.R;

public final class DividerView extends FrameLayout {

    public DividerView(@NonNull final Context context) {
        this(context, null);
    }

    public DividerView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.v_menu_divider, this);
    }
}
