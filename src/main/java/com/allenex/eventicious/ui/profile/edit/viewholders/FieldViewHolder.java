/*
 * Pairs a typed row view with the item currently bound to it; item is null before the first bind
 * and after recycling.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.view.View;

final class FieldViewHolder<TView extends View, TItem extends com.brarotix.adapter.AdapterItem> extends com.brarotix.adapter.holder.TypedViewHolder<TView> {
    TItem item;

    FieldViewHolder(final TView view) {
        super(view);
    }
}
