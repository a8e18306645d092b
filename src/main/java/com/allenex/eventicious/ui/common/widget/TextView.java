/*
 * A CompatTextView whose scrolling can be switched off through a styled attribute. When setting
 * text throws a NullPointerException, it retries without auto-linking.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.allenex.eventicious.AttrStyles;
import com.brarotix.core.widget.CompatTextView;

/**
 * Provides improved version of TextView with some extra features.
 */
public class TextView extends CompatTextView {

    /**
     * Whether text should be scrollable or not.
     */
    private final boolean scrollEnabled;

    public TextView(final Context context) {
        this(context, null);
    }

    public TextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, AttrStyles.Styleable.TextView, defStyle, 0
        );

        scrollEnabled = a.getBoolean(0, true);

        a.recycle();
    }

    @Override
    public void scrollTo(final int x, final int y) {
        // When the attribute at index 0 is false, every scrollTo call is dropped, so the content
        // keeps its current scroll position.
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        try {
            super.setText(text, type);
        } catch (final NullPointerException e) {
            // retry without auto-linking
            if (getAutoLinkMask() != 0) {
                // The mask stays cleared for all later setText calls. If the mask was already 0,
                // the exception is swallowed and no retry is made.
                setAutoLinkMask(0);
                super.setText(text, type);
            }
        }
    }
}
