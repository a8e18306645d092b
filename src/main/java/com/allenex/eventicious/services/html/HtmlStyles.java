/*
 * Holds pixel sizes taken from a text view or display metrics and turns them into a CSS style
 * block for HTML rendering. The small and large sizes sit two density-independent pixels below and
 * above the base size.
 */
package com.allenex.eventicious.services.html;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

/**
 * Basic styles for HTML
 */
public final class HtmlStyles {

    /**
     * The four %s slots take, in order, base size, list margin, large size and small size;
     * buildCss must pass its arguments in that same order.
     */
    private static final String TEMPLATE = TextUtils.join("\n", new Object[]{
            "<style>",
            "* { margin: 0px; font-size: %spx; }",
            "ol, ul { margin-left: %spx; }",
            ".textlarge, .textlarge * { font-size: %spx; }",
            ".textsmall, .textsmall * { font-size: %spx; }",
            ".textheader, .textheader * { font-weight: bold; }",
            "</style>"
    });

    private final int textSize;
    private final int textSmall;
    private final int textLarge;
    private final int listMargin;

    public HtmlStyles(TextView textView) {
        this(textView.getContext().getResources().getDisplayMetrics(), (int) textView.getTextSize());
    }

    public HtmlStyles(DisplayMetrics displayMetrics, int textSize) {
        // applyDimension converts dp to pixels for the screen density, and the casts truncate. At
        // density 2.0 a 28 px base gives small 24, large 32 and a 40 px list margin.
        final int deltaInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        final int listMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        this.textSize = textSize;
        this.textSmall = textSize - deltaInDp;
        this.textLarge = textSize + deltaInDp;
        this.listMargin = listMargin;
    }

    String buildCss() {
        return String.format(Locale.US, TEMPLATE, textSize, listMargin, textLarge, textSmall);
    }
}
