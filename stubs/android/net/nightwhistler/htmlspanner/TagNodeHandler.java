/*
 * Stand-in for HtmlSpanner's TagNodeHandler (see HtmlSpanner in this folder): gives the spans of
 * one tag once its content is in the builder.
 */
package net.nightwhistler.htmlspanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public abstract class TagNodeHandler {

    /**
     * @param start where the tag's text starts in the builder
     * @param end   where it ends
     */
    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                                       SpanStack spanStack);
}
