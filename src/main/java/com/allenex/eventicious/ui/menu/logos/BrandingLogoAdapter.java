/*
 * Shows partner logos from the event's branding settings and opens each logo's link when tapped.
 * Each BrandingLogoItem copies the image and link URLs out of a MenuLogo, the holder wraps a
 * PartnerLogoView that loads the image URL, and the click handler passes the link URL to the
 * system intent helper with the context given at construction. Every logo counts as the same item
 * in a diff, both URLs decide whether content changed, and each logo spans the full grid width.
 */
package com.allenex.eventicious.ui.menu.logos;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.AdapterItem;

public final class BrandingLogoAdapter
    extends AdapterDelegate
    implements OnItemClickListener<BrandingLogoAdapter.BrandingLogoItem> {

    public static final class BrandingLogoItem implements DiffItem {

        /**
         * Both URLs are read once at construction; either may be null, which Objects.equals and
         * Objects.hash accept.
         */
        final String imageUrl;
        final String linkUrl;

        public BrandingLogoItem(final EventSettings.Branding.MenuLogo logo) {
            this.imageUrl = logo.getImageUrl();
            this.linkUrl = logo.getLinkUrl();
        }

        @Override
        public boolean areContentsSame(final DiffItem item) {
            return hasSameContent((BrandingLogoItem) item);
        }

        @Override
        public boolean areItemsSame(final DiffItem item) {
            return isSameItem((BrandingLogoItem) item);
        }

        /**
         * Always true, so any two logos match as one entry and only hasSameContent decides whether
         * to rebind.
         */
        public boolean isSameItem(final BrandingLogoItem item) {
            return true;
        }

        public boolean hasSameContent(final BrandingLogoItem item) {
            return Objects.equals(imageUrl, item.imageUrl) && Objects.equals(linkUrl, item.linkUrl);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final BrandingLogoItem that = (BrandingLogoItem) o;

            return isSameItem(that) && hasSameContent(that);
        }

        @Override
        public int hashCode() {
            return Objects.hash(imageUrl, linkUrl);
        }
    }

    /**
     * Used only for opening links; holding it ties that context's lifetime to the adapter's.
     */
    private final Context context;

    public BrandingLogoAdapter(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public Class<BrandingLogoItem> getItemClass() {
        return BrandingLogoItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final AdapterItem item) {
        bindHolder((TypedViewHolder) holder, (BrandingLogoItem) item);
    }

    public TypedViewHolder<PartnerLogoView> createHolder(@NonNull final ViewGroup parent) {
        return new TypedViewHolder<>(new PartnerLogoView(parent.getContext()));
    }

    public void bindHolder(@NonNull final TypedViewHolder<PartnerLogoView> holder, @NonNull final BrandingLogoItem item) {
        final PartnerLogoView view = holder.getView();

        // The view itself cancels any earlier load and clears the image when the URL is null or
        // empty.
        view.setImage(item.imageUrl);
    }

    public void onItemClick(@NonNull final BrandingLogoItem item) {
        SystemIntents.openUrl(context, item.linkUrl);
    }

    /**
     * The full span count gives each logo a whole row; with 2 spans it takes both.
     */
    public static int getSpanSize(final GridLayoutManager layoutManager) {
        return layoutManager.getSpanCount();
    }
}
