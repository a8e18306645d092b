/*
 * Compound row of an icon and a line of text, inflated from a layout and filled from styled
 * attributes when created. setText and setIcon change the row later.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;

import ooo.shpyu.R;

public class InfoView extends ConstraintLayout {
    private final ImageView iconView;
    private final TextView textView;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These default parameters count when the view is built in code. Parameters supplied when
        // it is added to a parent replace them.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(params);

        inflate(getContext(), R.layout.v_info, this);

        textView = (TextView) findViewById(R.id.info_text);
        iconView = (ImageView) findViewById(R.id.info_icon);

        final TypedArray ta = getContext()
                .obtainStyledAttributes(attrs, AttrStyles.Styleable.InfoView, defStyleAttr, 0);

        // In this styleable, index 1 holds the icon and index 0 the text.
        final int iconRes = ta.getResourceId(1, 0);

        // Zero means no icon attribute was given, so the image set in the layout stays.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        }

        // A missing text attribute yields null, which leaves the text view empty.
        textView.setText(ta.getString(0));

        ta.recycle();
    }

    public void setText(final CharSequence text) {
        textView.setText(text);
    }

    public void setIcon(final int resId) {
        iconView.setImageResource(resId);
    }
}
