/*
 * A horizontal row shows a string as one equal-width TextView per character and updates its
 * children incrementally. setText compares the new value with the last one: an extension appends
 * views for the added characters, a truncation removes trailing views, and anything else rebuilds
 * the row. The stored text and the child count are kept in step, so children must not be added or
 * removed from outside.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ooo.shpyu.R;

@Keep
public final class IdView extends LinearLayout {

    /**
     * Mirrors what the children show; it starts empty, so the first non-empty value takes the
     * append path.
     */
    private String text = "";

    public IdView(Context context) {
        this(context, null);
    }

    public IdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);

        // Layout previews get sample text so that the row shows up in the editor.
        if (isInEditMode()) {
            setText("123   ");
        }
    }

    /**
     * value must be non-null, since its length is read; an equal value returns without touching
     * the children.
     */
    public void setText(String value) {
        if (text.equals(value)) {
            return;
        }

        if (value.length() == 0) {
            removeAllViews();
            text = value;

            return;
        }

        // Example: with text "12" and value "1234", views for "3" and "4" are appended.
        if (value.length() > text.length() && value.indexOf(text) == 0) {
            for (char c : value.substring(text.length()).toCharArray()) {
                addView(charView(c));
            }
        } else if (text.length() > value.length() && text.indexOf(value) == 0) {
            // Removes from the end, one view per dropped character: with text "1234" (4 children)
            // and value "12", start is 4 - 2 = 2, so children 3 and then 2 are removed.
            int end = getChildCount() - 1;
            int start = getChildCount() - (text.length() - value.length());
            for (int i = end; i >= start; --i) {
                removeViewAt(i);
            }
        } else {
            removeAllViews();

            for (char c : value.toCharArray()) {
                addView(charView(c));
            }
        }

        text = value;
    }

    private TextView charView(char c) {
        TextView charView = new TextView(getContext(), null, R.attr.contentItemStyle);
        // A width of 0 with weight 1 gives each character an equal share of the row's width.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        charView.setLayoutParams(params);

        charView.setText(Character.toString(c));

        return charView;
    }
}
