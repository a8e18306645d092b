/*
 * Renders the fixed header row at the top of the filter list. The view is inflated and its
 * description given an icon span when the holder is created, so all the work happens at creation
 * and none at binding. Because FilterHeaderItem has no fields, every header item counts as the
 * same item with the same contents, which keeps the list differ from moving or redrawing the
 * header.
 */
package com.allenex.eventicious.ui.schedule.filters.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.widget.TextView;
import com.allenex.eventicious.ui.common.widget.layout.DrawableSpan;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import ooo.shpyu.R;

public final class FilterHeaderDelegate extends com.brarotix.adapter.AdapterDelegate<TypedViewHolder<View>, FilterHeaderDelegate.FilterHeaderItem> {
    @Override
    public TypedViewHolder<View> createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public TypedViewHolder<View> createHolder(ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching the row to the list, which the adapter
        // does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_filters_header, parent, false);

        TextView subtitle = view.findViewById(R.id.filters_header_description);
        String description = view.getContext().getString(R.string.schedule_filters_header_description);
        Drawable tagIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.icon_tags_11);
        SpannableStringBuilder spannable = new SpannableStringBuilder(description);
        // The tags icon is drawn over the last character of the description
        spannable.setSpan(new DrawableSpan(tagIcon), description.length() - 1, description.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // BufferType.SPANNABLE keeps the text as a Spannable inside the widget, so the drawable
        // span set above stays in effect; the range from length - 1 to length covers exactly one
        // character.
        subtitle.setText(spannable, TextView.BufferType.SPANNABLE);

        return new TypedViewHolder<>(view);
    }

    @Override
    public boolean areItemsTheSame(FilterHeaderItem item1, FilterHeaderItem item2) {
        return areItemsSame(item1, item2);
    }

    public boolean areItemsSame(FilterHeaderDelegate.FilterHeaderItem item1, FilterHeaderDelegate.FilterHeaderItem item2) {
        return true;
    }

    @Override
    public boolean areContentsTheSame(FilterHeaderItem item1, FilterHeaderItem item2) {
        return areContentsSame(item1, item2);
    }

    public boolean areContentsSame(FilterHeaderDelegate.FilterHeaderItem item1, FilterHeaderDelegate.FilterHeaderItem item2) {
        return true;
    }

    @Override
    public void onBindViewHolder(TypedViewHolder<View> holder, FilterHeaderItem item) {
        bindHeader(holder, item);
    }

    /**
     * Nothing to bind: all content is set in createHolder, so a recycled holder already shows the
     * header.
     */
    public void bindHeader(TypedViewHolder<View> holder, FilterHeaderItem item) {
    }

    public static final class FilterHeaderItem implements AdapterItem {}
}
