/*
 * Creates and binds chat rows for invitation messages, with one delegate per invitation state.
 * Each subclass passes two attributes: the first is resolved to a theme that wraps the parent's
 * context, and the second becomes the default style attribute given to the InvitationView
 * constructor. onCreateViewHolder wraps that view in a TypedViewHolder. onBindViewHolder casts the
 * holder back and passes the item's view type to the view as a string resource id.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.util.ThemeUtils;

import ooo.shpyu.R;

abstract class InvitationDelegate<V, T extends MessageItem> extends com.brarotix.adapter.AdapterDelegate<RecyclerView.ViewHolder, T> {

    @AttrRes
    private final int themeRes;
    @AttrRes
    private final int styleRes;

    InvitationDelegate(@AttrRes int themeRes, @AttrRes int styleRes) {
        this.themeRes = themeRes;
        this.styleRes = styleRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, T item) {
        // The cast holds because every holder this delegate binds was built by createViewHolder
        // below.
        bind((com.brarotix.adapter.holder.TypedViewHolder<InvitationView>) viewHolder, (T) item);
    }

    @NonNull
    public com.brarotix.adapter.holder.TypedViewHolder<InvitationView> createViewHolder(@NonNull ViewGroup parent) {
        final Context context = parent.getContext();
        // Wrapping the context makes the inflated layout read its attributes from the resolved
        // theme instead of the parent's theme.
        final Context themedContext = new ContextThemeWrapper(
                context, ThemeUtils.resolveTheme(context, themeRes));
        // The view is built with no AttributeSet, so its look comes only from the style attribute
        // and the wrapped theme.
        return new com.brarotix.adapter.holder.TypedViewHolder<>(new InvitationView(themedContext, null, styleRes));
    }

    public void bind(@NonNull com.brarotix.adapter.holder.TypedViewHolder<InvitationView> viewHolder, @NonNull T item) {
        viewHolder.getView().setText(item.getViewType());
    }

    /**
     * The waiting and declined delegates differ only in the theme and style attributes they
     * resolve.
     */
    static final class WaitingInvitationDelegate extends InvitationDelegate<InvitationView,
            MessageItem.WaitingInvitationItem> {

        WaitingInvitationDelegate() {
            super(R.attr.chatInvitationWaitingTheme, R.attr.chatInvitationWaitingStyle);
        }
    }

    static final class DeclinedInvitationDelegate extends InvitationDelegate<InvitationView,
            MessageItem.DeclinedInvitationItem> {

        DeclinedInvitationDelegate() {
            super(R.attr.chatInvitationDeclinedTheme, R.attr.chatInvitationDeclinedStyle);
        }
    }
}
