/*
 * Parcelable screen key holding an event id, a title, an optional indoor map id and an optional
 * outdoor pin; it builds the matching map view when shown. createView pulls the database,
 * downloader and asset loader from the app component, picks a location source from the stored
 * locations, and pairs it with a MapNavigator and a presenter inside a map-themed context. An
 * indoor id or a type-0 pin gets an indoor map view, a type-1 pin gets a Google map view, and
 * anything else throws. equals and hashCode cover all four fields.
 */
package com.allenex.eventicious.ui.map.location;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.map.google.GoogleMapPresenter;
import com.allenex.eventicious.ui.map.googlemap.MapNavigator;
import com.allenex.eventicious.ui.map.indoor.IndoorMapPresenter;
import com.allenex.eventicious.ui.model.schedule.data.LocationMapId;
import com.allenex.eventicious.ui.model.schedule.data.LocationPin;

import java.util.Objects;

import ooo.shpyu.R;

@Screen
public class LocationMapScreen implements Parcelable, ViewCreator
{
    public static final Parcelable.Creator<LocationMapScreen> CREATOR = new Parcelable.Creator<LocationMapScreen>()
    {
        @Override
        public LocationMapScreen createFromParcel(Parcel source)
        {
            // Reads in the same order writeToParcel writes: id, title, indoor id, outdoor pin;
            // either parcelable comes back null if null was written.
            return new LocationMapScreen(source.readLong(), source.readString(),
                    source.readParcelable(getClass().getClassLoader()),
                    source.readParcelable(getClass().getClassLoader()));
        }

        @Override
        public LocationMapScreen[] newArray(int size)
        {
            return new LocationMapScreen[size];
        }
    };

    private final long eventId;
    private final String title;
    private final LocationMapId indoorLocation;
    private final LocationPin outdoorLocation;

    public LocationMapScreen(long eventId, String title, LocationMapId indoorLocation,
                             LocationPin outdoorLocation)
    {
        this.eventId = eventId;
        this.title = title;
        this.indoorLocation = indoorLocation;
        this.outdoorLocation = outdoorLocation;
    }

    @Override
    public View createView(Context context)
    {
        final App.AppComponent services = App.get(context).getComponent();
        final EventDao.ProfileDao dataSource = services.getDatabase().getProfileDao();
        final CachingDownloader mediaFetcher = services.getDownloader();
        final AssetLoader mediaCache = services.getAssetLoader();

        // Both map branches build their views and presenters from this themed context, not the
        // caller's.
        final Context themedContext = new ContextThemeWrapper(context, R.style.Eventicious_Theme_Map);
        // Because && binds tighter than ||, this reads indoor != null || (outdoor != null && type
        // == 0). With both an indoor id and a type-1 pin, the indoor branch still wins.
        if (indoorLocation != null || outdoorLocation != null && outdoorLocation.getType() == 0)
        {
            BaseMapPresenter locationSource;
            // The indoor id takes precedence; only when it is null does a type-0 outdoor pin
            // supply the id for a ZonedLocationSource.
            if (indoorLocation != null)
            {
                locationSource = new NamedLocationSource(eventId, indoorLocation.getMapId(), title, dataSource,
                        mediaFetcher, mediaCache);
            }
            else
            {
                locationSource = new ZonedLocationSource(eventId, outdoorLocation.getId(), title, dataSource,
                        mediaFetcher, mediaCache);
            }

            final MapNavigator locationOpener = new MapNavigator(eventId, themedContext);
            final IndoorMapPresenter presenter = new IndoorMapPresenter(themedContext, locationSource, locationOpener);
            IndoorMapView view = new IndoorMapView(themedContext);
            view.setPresenter(presenter);
            view.setTitle(title);
            return view;
        }
        else if (outdoorLocation != null && outdoorLocation.getType() == 1)
        {
            final SingleLocationSource locationSource = new SingleLocationSource(eventId, outdoorLocation.getId(), dataSource);
            final MapNavigator locationOpener = new MapNavigator(eventId, themedContext);
            final GoogleMapPresenter googleMapPresenter = new GoogleMapPresenter(themedContext, locationSource, locationOpener);
            GoogleMapView googleMapView = new GoogleMapView(themedContext);
            googleMapView.setPresenter(googleMapPresenter);
            googleMapView.setTitle(title);
            return googleMapView;
        }

        // Thrown when both locations are null, or when there is only a pin whose type is neither 0
        // nor 1.
        throw new IllegalStateException("Unsupported location map configuration");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(eventId);
        dest.writeString(title);
        // Null locations are written too, keeping the four-value layout fixed for
        // createFromParcel.
        dest.writeParcelable(indoorLocation, flags);
        dest.writeParcelable(outdoorLocation, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LocationMapScreen that = (LocationMapScreen) o;

        return eventId == that.eventId &&
                Objects.equals(title, that.title) &&
                Objects.equals(indoorLocation, that.indoorLocation) &&
                Objects.equals(outdoorLocation, that.outdoorLocation);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(eventId, title, indoorLocation, outdoorLocation);
    }
}
