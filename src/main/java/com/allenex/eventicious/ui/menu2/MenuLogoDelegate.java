/*
 * Adapter delegate that shows the event's branding logo as a header row in the menu list. Binding
 * copies a MenuLogoItem's type, title and URL into a MenuHeaderView, loading the URL as a full
 * image or an icon by type. A recognized touch gesture opens a popup whose choice sends the app
 * logs, and item clicks open the logo's action URL. MenuLogoItem fills its fields from event
 * settings with ICON and null defaults, and diffs as one fixed item whose content is its four
 * displayed values.
 */
package com.allenex.eventicious.ui.menu2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.LogReporter;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.ui.common.gestures.GestureTouchListener;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;

import ooo.shpyu.R;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.AdapterItem;

public final class MenuLogoDelegate extends AdapterDelegate implements OnItemClickListener<MenuLogoDelegate.MenuLogoItem> {
    private final Context context;

    /**
     * Holds the most recently bound header; the gesture listener reads this field when it fires,
     * so the popup anchors to that view.
     */
    private MenuHeaderView header;

    public MenuLogoDelegate(Context context) {
        this.context = context;
    }

    @Override
    public Class<MenuLogoItem> getItemClass() {
        return MenuLogoItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        // The casts hold as long as only MenuLogoItem values, the class getItemClass reports,
        // reach this delegate.
        bindHolder((TypedViewHolder) holder, (MenuLogoItem) item);
    }

    public TypedViewHolder<MenuHeaderView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new MenuHeaderView(parent.getContext()));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindHolder(TypedViewHolder<MenuHeaderView> holder, MenuLogoItem item) {
        header = holder.getView();

        header.setLogoType(item.logoType);
        header.setTitle(item.title);

        // The URL goes to either the image or the icon; the view that setLogoType hides is not
        // loaded.
        switch (item.logoType) {
            case IMAGE:
                header.setImage(item.logoUrl);
                break;
            case ICON:
                header.setIcon(item.logoUrl);
                break;
        }

        // Setting a new listener replaces the one from an earlier bind, so a recycled view keeps a
        // single listener.
        header.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onGesture() {
                showMenu(context, header);
            }
        });
    }

    public void onItemClick(MenuLogoItem item) {
        // actionUrl is null when the settings carry no branding or no menu logo.
        SystemIntents.openUrl(context, item.actionUrl);
    }

    private void showMenu(Context context, View v) {
        final PopupMenu menu = new PopupMenu(context, v);
        menu.inflate(R.menu.m_send_logs);
        menu.setOnMenuItemClickListener(item -> onMenuItemSelected(context, item));
        menu.show();
    }

    private static boolean onMenuItemSelected(Context context, MenuItem item) {
        // Every entry in the menu sends logs; returning true marks the click as handled.
        LogReporter.sendLogs(context);

        return true;
    }

    public static int spanCount(GridLayoutManager layoutManager) {
        // Returns the grid's total span count, the span size that fills a whole row.
        return layoutManager.getSpanCount();
    }

    public static final class MenuLogoItem implements DiffItem {
        final EventSettings.Branding.MenuLogo.Type logoType;
        final String title;
        final String logoUrl;
        final String actionUrl;

        /**
         * No branding gives ICON with a null title and null URLs. Branding without a menu logo
         * keeps the title but still defaults to ICON with null URLs.
         */
        public MenuLogoItem(EventSettings settings) {
            final EventSettings.Branding branding = settings.getBranding();

            if (branding != null) {
                this.title = settings.getBranding().getTitle();

                final EventSettings.Branding.MenuLogo menuLogo = settings.getBranding().getMenuLogo();

                this.logoType = (menuLogo != null) ? menuLogo.getType() : EventSettings.Branding.MenuLogo.Type.ICON;
                this.logoUrl = (menuLogo != null) ? menuLogo.getLogoUrl() : null;
                this.actionUrl = (menuLogo != null) ? menuLogo.getActionUrl() : null;
            } else {
                this.title = null;

                this.logoType = EventSettings.Branding.MenuLogo.Type.ICON;
                this.logoUrl = null;
                this.actionUrl = null;
            }
        }

        // Same content: all displayed values match
        @Override
        public boolean areContentsSame(DiffItem other) {
            // The other item must be a MenuLogoItem; any other DiffItem makes this cast throw
            // ClassCastException.
            MenuLogoItem that = (MenuLogoItem) other;

            return Objects.equals(this.logoType, that.logoType) &&
                    Objects.equals(this.title, that.title) &&
                    Objects.equals(this.logoUrl, that.logoUrl) &&
                    Objects.equals(this.actionUrl, that.actionUrl);
        }

        // Same identity: there is only one logo item
        @Override
        public boolean areItemsSame(DiffItem other) {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuLogoItem diffable = (MenuLogoItem) o;

            // areItemsSame is always true, so equality comes down to matching content.
            return areItemsSame(diffable) && areContentsSame(diffable);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that areContentsSame compares, which keeps hashCode
            // consistent with equals.
            return Objects.hash(logoType, title, logoUrl, actionUrl);
        }
    }
}
