/*
 * Draws a row of equal square dots, one slot for each entry in a boolean array. The drawable is
 * painted only for true entries, while false entries keep their empty slot. Dot size comes from
 * measurement: each dot is as wide as the view is tall, and the remaining width is split into
 * equal gaps, with half a gap at each end.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.allenex.eventicious.AttrStyles;

@Keep
public final class DotsView extends View {
    private final Drawable dotDrawable;

    /**
     * setDots stores the caller's array itself, not a copy. An empty array draws nothing.
     */
    private boolean[] dots = new boolean[0];

    public DotsView(final Context context) {
        this(context, null);
    }

    public DotsView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrStyles.Styleable.DotsView, defStyle, 0);

        dotDrawable = ta.getDrawable(0);

        ta.recycle();

        if (isInEditMode()) {
            // Layout previews show six filled dots.
            final int dotsCount = 6;

            dots = new boolean[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = true;
            }
        }
    }

    public final void setDots(boolean[] value) {
        dots = value;

        invalidate();
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int height = getMeasuredHeight();

        // Square bounds from the measured height. onDraw reads the dot width back from the right
        // edge of these bounds.
        dotDrawable.setBounds(0, 0, height, height);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Fewer than two entries draws nothing at all, so a single true dot stays blank.
        if (dots.length < 2) {
            return;
        }

        final int width = getMeasuredWidth();

        final int dotWidth = dotDrawable.getBounds().right;

        final int dotsCount = dots.length;

        // Example: width 300, height 20 and 5 dots gives margin (300 - 20*5)/5 = 40. The first
        // shift is 20, dots land at x 20, 80, 140, 200 and 260, and 20 px remain at the right.
        final int margin = (width - dotWidth * dotsCount) / dotsCount;

        canvas.save();

        canvas.translate(margin / 2, 0);

        for (final boolean dot : dots) {
            if (dot) {
                dotDrawable.draw(canvas);
            }

            canvas.translate(margin + dotWidth, 0);
        }

        canvas.restore();
    }
}
