/*
 * Screen key that carries one name, survives as a Parcelable and builds the map screen's view on
 * demand. createView takes the event controller from the app component and wraps it in an
 * AttendeeTabsSource for this name. It gives that source, with a FlowTabsRouter, to a
 * MapTabPresenter, which drives a PagerView created under the map theme. Equality and hashing use
 * only the name, so two keys with the same name stand for the same screen, and the parcel holds
 * nothing but that name.
 */
package com.allenex.eventicious.ui.map;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.pager.AttendeeTabsSource;
import com.allenex.eventicious.ui.pager.FlowTabsRouter;
import com.allenex.eventicious.ui.pager.PagerView;
import com.allenex.eventicious.ui.pager.TabsContract;

import java.util.Objects;

import ooo.shpyu.R;

@Screen
public class MapScreenKey implements Parcelable, ViewCreator {

    /**
     * Parcelable requires this public static CREATOR so the platform can rebuild keys from a
     * parcel.
     */
    public static final Creator<MapScreenKey> CREATOR = new Creator<MapScreenKey>() {
        @Override
        public MapScreenKey createFromParcel(final Parcel source) {
            return new MapScreenKey(source);
        }

        @Override
        public MapScreenKey[] newArray(final int size) {
            return new MapScreenKey[size];
        }
    };

    private final String name;

    public MapScreenKey(final String name) {
        this.name = name;
    }

    /**
     * Reads back the single string that writeToParcel wrote; the two must stay matched in order
     * and count.
     */
    private MapScreenKey(final Parcel in) {
        name = in.readString();
    }

    @Override
    public View createView(final Context context) {

        final EventContracts.EventController eventController =
                App.getApp(context).getAppComponent().getEventServices().getController();

        final TabsContract.TabsSource source = new AttendeeTabsSource(eventController, name);
        final TabsContract.TabsRouter router = new FlowTabsRouter(context);
        final TabsContract.TabsPresenter presenter = new MapTabPresenter(context, source, router);

        // Wrapping the context applies the map theme to the pager and to everything inflated under
        // it, without changing the caller's context.
        final Context mapContext = new ContextThemeWrapper(context, R.style.Eventicious_Theme_Map);

        final PagerView pagerView = new PagerView(mapContext);
        pagerView.setSwipeEnabled(false);
        pagerView.setPresenter(presenter);

        return pagerView;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MapScreenKey that = (MapScreenKey) o;

        // Objects.equals treats two null names as equal.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
    }

}
