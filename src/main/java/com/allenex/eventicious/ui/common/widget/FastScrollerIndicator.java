/*
 * A circular section bubble for the recyclerviewfastscroller library, showing the current section
 * in a centered label over an oval background and following scroll progress vertically. On its
 * first layout it builds a position mapper from the parent's height, and setProgress then uses
 * that mapper to turn progress into a Y coordinate. Outside the layout editor it starts fully
 * transparent, and animateAlpha fades it in and out.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.allenex.eventicious.AttrStyles;

import ooo.shpyu.R;

public final class FastScrollerIndicator extends FrameLayout implements xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator<String> {
    /**
     * Gap in pixels at the top and bottom, from attribute index 0, that bounds the bubble's
     * vertical travel.
     */
    private final int marginPx;
    private final ShapeDrawable backgroundShape;
    private final android.widget.TextView sectionLabel;

    /**
     * Null until the first onLayout. After that it is built once and kept.
     */
    private xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator positionMapper;

    public FastScrollerIndicator(final Context context) {
        this(context, null, 0);
    }

    public FastScrollerIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollerIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        sectionLabel = new android.widget.TextView(context, null, R.attr.fastScrollerIndicatorStyle);

        backgroundShape = new ShapeDrawable(new OvalShape());

        final TypedArray a = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.FastScrollerIndicator, defStyleAttr, 0);

        marginPx = a.getDimensionPixelSize(0, 0);
        a.recycle();

        // In the layout editor a sample section and color make the bubble visible, because it
        // would otherwise start transparent.
        if (isInEditMode()) {
            setSection("A");
            setBackgroundColor(Color.parseColor("#511bdf"));
        } else {
            //initial state is hidden for the fade in feature support
            setAlpha(0.0F);
        }

        setBackground(backgroundShape);
        addView(sectionLabel, createLabelParams());
    }

    @Override
    public void setProgress(final float progress) {
        // Needs a completed layout first, since positionMapper is null before the first onLayout.
        setY(positionMapper.getYPositionFromScrollProgress(progress));
    }

    @Override
    public void setSection(final String section) {
        sectionLabel.setText(section);
    }

    @Override
    public void animateAlpha(final float alpha) {
        clearAnimation();
        animate().alpha(alpha).start();
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (positionMapper == null) {
            final ViewGroup parent = (ViewGroup) getParent();

            // Travel runs from marginPx down to parent height minus own height minus marginPx. For
            // a 1000px parent, a 100px bubble and a 16px margin, that gives 16 to 884.
            final xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider range = new xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider(marginPx, parent.getHeight() - getHeight() - marginPx);
            positionMapper = new xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator(range);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt final int color) {
        // Colors the oval's paint instead of replacing the background, so the shape set in the
        // constructor stays in place. This is also why the edit-mode call made before
        // setBackground still takes effect.
        backgroundShape.getPaint().setColor(color);
    }

    private static ViewGroup.LayoutParams createLabelParams() {
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }
}
