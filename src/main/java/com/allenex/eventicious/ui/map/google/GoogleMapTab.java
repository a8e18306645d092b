/*
 * Builds the global map tab. createView wires a MapTypeStore for this tab's stored map data, a
 * navigator and a GoogleMapPresenter into a new GoogleMapView. The tab title is taken from the
 * event's map component settings, with a localized default.
 */
package com.allenex.eventicious.ui.map.google;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.map.MapTab;
import com.allenex.eventicious.ui.map.googlemap.MapNavigator;
import com.allenex.eventicious.ui.pager.Tab;

import ooo.shpyu.R;

public final class GoogleMapTab extends MapTab {

    public GoogleMapTab(long id, String componentType) {
        super(id, componentType);
    }

    @Override
    public MapTab.Type getType() {
        return MapTab.Type.GLOBAL;
    }

    @Override
    public View createView(final Context context) {
        final EventDao.ProfileDao eventDao = App.getApp(context).getAppComponent().getDatabase().getProfileDao();
        // The tab id is used as the key for the map-type store and the navigator.
        final MapContract.MapTypeSource source = new MapTypeStore(getTabId(), eventDao);
        final MapNavigator navigator = new MapNavigator(getTabId(), context);
        final MapContract.MapPresenter presenter = new GoogleMapPresenter(context, source, navigator);

        final GoogleMapView view = new GoogleMapView(context);
        view.setPresenter(presenter);

        return view;
    }

    @Override
    public Tab.TitleSource getTitleSource(final Context context) {
        final EventContracts.EventController controller = App.getApp(context).getAppComponent().getEventServices().getEventController();
        // getTitle() is passed as the component type, so the title source matches a map component
        // whose tag equals it.
        return new MapTabTitle(context.getString(R.string.map_global_title), controller, getTitle());
    }
}
