/*
 * Stand-in for HtmlSpanner's SpanStack (see HtmlSpanner in this folder): collects the spans of a
 * document and sets them on the text once it is complete.
 */
package net.nightwhistler.htmlspanner;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpanStack {

    private final List<Object[]> spans = new ArrayList<>();

    public void pushSpan(Object span, int start, int end) {
        if (end > start) {
            spans.add(new Object[]{span, start, end});
        }
    }

    void applySpans(SpannableStringBuilder builder) {
        for (Object[] entry : spans) {
            final int end = Math.min((Integer) entry[2], builder.length());
            final int start = (Integer) entry[1];
            if (end > start) {
                builder.setSpan(entry[0], start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
