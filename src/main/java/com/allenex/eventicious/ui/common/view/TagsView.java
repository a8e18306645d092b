/*
 * Vertical list of tag rows, each an inflated layout with a name and a colour swatch. setTags
 * rebuilds every row, keeping only the tags the visibility provider accepts; by default that is
 * every tag whose visibility is not NEVER. The single-line flag and the presence of a click
 * listener are read only while rows are built, so they must be set before setTags to affect those
 * rows. The list removes itself from layout when no tag passes and animates in otherwise.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagVisibility;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

public final class TagsView extends LinearLayout {
    private final int itemBackgroundRes;
    private final int paddingStart;
    private final int paddingEnd;

    /**
     * When true, each row's name is cut to one line with an ellipsis at the end.
     */
    private boolean singleLine = false;

    private TagClickListener clickListener = null;

    private VisibilityProvider visibilityProvider = item -> isVisible(item);

    private static boolean isVisible(final TagItemInfo item) {
        return item.getVisibility() != TagVisibility.NEVER;
    }

    public TagsView(final Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrStyles.Styleable.TagsView, defStyle, 0);

        // Index 1 gives start padding and index 0 end padding, both in pixels and 0 when absent.
        paddingStart = ta.getDimensionPixelSize(1, 0);
        paddingEnd = ta.getDimensionPixelSize(0, 0);

        ta.recycle();

        // Resolved once here and used as the background of every clickable row.
        itemBackgroundRes = ThemeUtils.resolveAttr(getContext(), R.attr.selectableItemBackground);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void setTags(final List<TagItemInfo> value) {
        // Old rows are removed first, so repeated calls replace the list instead of adding to it.
        removeAllViews();

        final ArrayList<TagItemInfo> filtered = new ArrayList<TagItemInfo>();

        for (final TagItemInfo tag : value) {
            if (visibilityProvider.shouldShow(tag)) {
                filtered.add(tag);
            }
        }

        for (final TagItemInfo tag : filtered) {
            addTagView(tag);
        }

        // GONE takes the list out of layout completely.
        if (filtered.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            ViewAnimations.show(this);
        }
    }

    public final void setVisibilityProvider(final VisibilityProvider provider) {
        visibilityProvider = provider;
    }

    public final void setTagClickListener(final TagClickListener listener) {
        clickListener = listener;
    }

    public final void setSingleLine(final boolean singleLine) {
        this.singleLine = singleLine;
    }

    private void addTagView(final TagItemInfo tag) {
        // Inflated without a parent, so addView gives the row this vertical layout's defaults:
        // full width and wrapped height.
        final View view = inflate(getContext(), R.layout.i_tag_session, null);

        // Only horizontal padding comes from attributes. Top and bottom are forced to zero.
        view.setPadding(paddingStart, 0, paddingEnd, 0);

        final TextView titleView = (TextView) view.findViewById(R.id.tag_name);

        if (singleLine) {
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        final ImageView tagView = (ImageView) view.findViewById(R.id.tag_color);

        titleView.setText(tag.getName());

        tagView.setColorFilter(tag.getColor().getValue());

        // Rows get a click handler and a selectable background only if a listener is set at this
        // moment. Setting one later does not change existing rows.
        if (clickListener != null) {
            view.setOnClickListener(v -> TagsView.this.onTagClick(tag, v));
            view.setBackgroundResource(itemBackgroundRes);
        }

        addView(view);
    }

    /**
     * The listener field is read when the click happens, so replacing the listener after setTags
     * redirects clicks from existing rows.
     */
    private void onTagClick(TagItemInfo item, View view) {
        clickListener.onTagClicked(item);
    }

    public interface TagClickListener {
        void onTagClicked(TagItemInfo item);
    }

    public interface VisibilityProvider {
        /**
         * @param item tag to determine visibility for
         * @return false if item should be invisible
         */
        boolean shouldShow(TagItemInfo item);
    }
}
