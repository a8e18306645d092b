/*
 * Menu action view that wraps an inflated checkbox. The Checkable methods delegate to that
 * checkbox, so the checked state lives there. When a tint is set, the checkbox gets its own
 * two-state tint: a fixed yellow when checked, and a faded form of the tint's default colour when
 * unchecked.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;

import com.allenex.eventicious.ColorKt;
import com.allenex.eventicious.ui.common.menu.MenuItemActionView;

import ooo.shpyu.R;

@Keep
public final class FavoriteMenuView extends MenuItemActionView implements Checkable {
    /**
     * Order must match the colour array in stateList: checked first, then unchecked. A
     * ColorStateList takes the first state set that matches.
     */
    private static final int[][] STATES = new int[][]{{android.R.attr.state_checked}, {-android.R.attr.state_checked}};

    private final CheckBox favoriteCheckBox;

    public FavoriteMenuView(final Context context) {
        this(context, null);
    }

    public FavoriteMenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.actionButtonStyle);
    }

    public FavoriteMenuView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.v_favorite_menu, this);

        favoriteCheckBox = (CheckBox) findViewById(R.id.favorite_menu_checkbox);
    }

    @Override
    public void setTint(final ColorStateList tint) {
        super.setTint(tint);

        // A null tint still goes to the base class but leaves the checkbox tint as it was.
        if (tint != null) {
            CompoundButtonCompat.setButtonTintList(favoriteCheckBox, stateList(tint.getDefaultColor()));
        }
    }

    private ColorStateList stateList(final int color) {
        // White is given factor 0.4 and every other colour 0.2. Only the tint's default colour is
        // used, so any other states in the tint are ignored.
        final int normalColor = ColorKt.withAlpha(color, color == Color.WHITE ? 0.4f : 0.2f);
        final int checkedColor = ContextCompat.getColor(getContext(), R.color.sunflower_yellow);

        return new ColorStateList(STATES, new int[]{checkedColor, normalColor});
    }

    @Override
    public final void setChecked(final boolean checked) {
        favoriteCheckBox.setChecked(checked);
    }

    @Override
    public final boolean isChecked() {
        return favoriteCheckBox.isChecked();
    }

    @Override
    public final void toggle() {
        favoriteCheckBox.toggle();
    }
}
