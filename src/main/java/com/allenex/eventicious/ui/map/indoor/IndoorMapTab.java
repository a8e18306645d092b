/*
 * Builds the indoor map tab. Its view comes with a model, navigator and presenter created from
 * app-wide services and keyed by the tab id, and its title is taken from the event's
 * configuration.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao.ProfileDao;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.ui.map.MapTab;
import com.allenex.eventicious.ui.map.googlemap.MapNavigator;
import com.allenex.eventicious.ui.pager.Tab;

import ooo.shpyu.R;

public final class IndoorMapTab extends MapTab {

    public IndoorMapTab(long id, String title) {
        super(id, title);
    }

    @Override
    public MapTab.Type getType() {
        return MapTab.Type.INDOOR;
    }

    @Override
    public View createView(Context context) {
        // Each call builds a fresh model, navigator, presenter and view, so no state is shared
        // between views created for the same tab.
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final ProfileDao profiles = appComponent.getDatabase().getProfileDao();

        final CachingDownloader bitmapLoader = appComponent.getDataProvider();
        final AssetLoader imageCache = appComponent.getMedia();
        // The tab id serves as the event id for every map and pin query the model makes.
        final IndoorMapModel mapModel = new IndoorMapModel(getTabId(), profiles, bitmapLoader, imageCache);

        final MapNavigator mapNavigator = new MapNavigator(getTabId(), context);

        final IndoorMapPresenter mapPresenter = new IndoorMapPresenter(context, mapModel, mapNavigator);

        final IndoorMapView mapView = new IndoorMapView(context);

        mapView.setPresenter(mapPresenter);

        return mapView;
    }

    @Override
    public Tab.TitleSource getTitleSource(Context context) {
        EventContracts.EventController eventControl = App.getApp(context).getAppComponent().getEventsStorage().getEventController();

        // The localized indoor map title is the fallback. The tab title is the key that picks this
        // tab's component.
        return new IndoorMapTabTitle(context.getString(R.string.map_indoor_title), eventControl, getTitle());
    }
}
