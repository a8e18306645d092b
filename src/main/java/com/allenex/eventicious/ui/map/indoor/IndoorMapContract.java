/*
 * Defines the indoor map screen's view, model and presenter roles, each extending the matching
 * role of the general map screen contract. The view adds a map selector, a name label and an
 * action bar. The model streams map summaries and the current selection, decodes map images and
 * supplies the point that images and pins are placed around. The presenter forwards the user's map
 * choice to the model.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.allenex.eventicious.db.EventDao.ProfileDao.ProfileSummary;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface IndoorMapContract {

    interface IndoorView extends com.allenex.eventicious.ui.map.googlemap.MapContract.MapView {

        void setMapSelectorVisible(boolean visible);

        void setMapName(String name);

        void setMaps(List<ProfileSummary> maps);

        void showActions();

        void hideActions();
    }

    interface Model extends com.allenex.eventicious.ui.map.googlemap.MapContract.LocationSource {

        Observable<List<ProfileSummary>> observeMaps();

        /**
         * Decodes the image at the URL with the given options, such as sample size and pixel
         * format, into a single bitmap or an error.
         */
        Single<Bitmap> loadBitmap(String url, BitmapFactory.Options options);

        Observable<ProfileSummary> observeSelectedMap();

        LatLng getCenter();

        void selectMap(ProfileSummary map);

        boolean isIndoorEnabled();
    }

    interface Presenter extends com.allenex.eventicious.ui.map.googlemap.MapContract.MapScreenPresenter {

        void selectMap(ProfileSummary map);
    }
}
