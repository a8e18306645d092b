/*
 * Renders a category header row with a title and an icon, and appends the category's suffix in
 * green when it has one. While a row is bound, it subscribes to the presenter's refresh stream and
 * rebuilds its title on every emission, so suffix changes show without a rebind. The item holds
 * that subscription and drops it on unbind. The presenter is captured when this delegate is
 * attached to the adapter, which must happen before any bind.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.adapter.Disposables;
import com.allenex.eventicious.ui.profile.edit.ProfileCategory;

import ooo.shpyu.R;

final class CategoryAdapter extends FieldAdapter<ViewGroup, CategoryAdapter.CategoryItem> {
    /**
     * Separate from the base class's own presenter field; both are set to the same adapter in
     * onAttachedToAdapter.
     */
    private ProfileEditAdapter presenter;

    @Override
    public ViewGroup createView(final ViewGroup parent) {
        return createCategoryView(parent);
    }

    @Override
    public void bindView(final ViewGroup layout, final CategoryItem item) {
        bindCategory(layout, item);
    }

    @Override
    public void unbindView(final ViewGroup layout, final CategoryItem item) {
        unbindCategory(layout, item);
    }

    public ViewGroup createCategoryView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return (ViewGroup) inflater.inflate(R.layout.edit_profile_category, parent, false);
    }

    public void bindCategory(final ViewGroup layout, final CategoryItem item) {
        final TextView title = (TextView) layout.findViewById(R.id.edit_profile_category_title);
        final ImageView icon = (ImageView) layout.findViewById(R.id.edit_profile_category_icon);

        title.setText(buildTitle(layout.getContext(), item.category));
        icon.setImageResource(item.category.getIconRes());

        // Disposed by unbindCategory through item.clear; without that, each rebind would add
        // another live subscription.
        item.add(presenter.refreshes()
            .subscribe((io.reactivex.functions.Consumer<Object>) event -> updateCategoryTitle(title, layout, item, event))
        );
    }

    private static void updateCategoryTitle(
        final TextView title,
        final ViewGroup layout,
        final CategoryItem item,
        final Object event
    ) {
        // The event value is ignored; any emission triggers a rebuild from the category's current
        // state.
        title.setText(buildTitle(layout.getContext(), item.category));
    }

    public void unbindCategory(final ViewGroup layout, final CategoryItem item) {
        item.clear();
    }

    @Override
    public void onAttachedToAdapter(final com.brarotix.adapter.DelegateAdapter adapter) {
        super.onAttachedToAdapter(adapter);

        this.presenter = (ProfileEditAdapter) adapter;
    }

    private static CharSequence buildTitle(final Context context, final ProfileCategory category) {
        final CharSequence title = context.getResources().getText(category.getTitleRes());

        if (category.getSuffix() == null) {
            return title;
        }

        // For title "Skills" and suffix "3" the text becomes "Skills 3".
        final SpannableStringBuilder sb = new SpannableStringBuilder(
            String.format("%s %s", title, category.getSuffix())
        );

        final ForegroundColorSpan fcs = new ForegroundColorSpan(
            ContextCompat.getColor(context, R.color.lightish_green)
        );

        // The span starts past the title and its separating space. With a title of length 6 it
        // covers index 7 to the end, so only the suffix is colored.
        sb.setSpan(fcs, title.length() + 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return sb;
    }

    static final class CategoryItem extends Disposables {
        final ProfileCategory category;

        public CategoryItem(final ProfileCategory category) {
            this.category = category;
        }
    }
}
