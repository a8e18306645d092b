/*
 * Describes a React Native screen as a parcelable key and builds its view on demand. createView
 * wires together a ComponentBundleSource fed by the app's event controller and translations API, a
 * presenter whose close action navigates back in the main activity, and a ReactComponentView. The
 * screen key is passed to the source as its title. equals, hashCode and the parcel format decide
 * when two keys count as the same screen.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.ReactNativeComponent;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * App screen whose content is managed by React Native
 */
@Screen
public final class ReactComponent implements Parcelable, ViewCreator {

    /**
     * Analytics screen names by screen key, with %s filled by the component id, so social_feed
     * with id 42 gives Activity feed 42.
     */
    private static Map<String, String> TITLE_FORMATS = new HashMap<>();
    static {
        TITLE_FORMATS.put("social_feed", "Activity feed %s");
        TITLE_FORMATS.put("catalogs", "Catalog %s");
    }

    public static final Parcelable.Creator<ReactComponent> CREATOR = new Parcelable.Creator() {
        public ReactComponent createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel writes them; changing one side without
            // the other breaks restoring.
            final String componentId = in.readString();
            // The type travels as its ordinal, so the enum's constant order must match between
            // writing and reading.
            final ReactNativeComponent.Type type = ReactNativeComponent.Type.values()[in.readInt()];
            final String path = in.readString();
            final String screenKey = in.readString();
            final HashMap<String, Object> params = in.readHashMap(getClass().getClassLoader());
            return new ReactComponent(componentId, type, path, screenKey, params);
        }

        public ReactComponent[] newArray(int size) {
            return new ReactComponent[size];
        }
    };

    private final String componentId;

    private final ReactNativeComponent.Type type;

    private final String path;

    private final String screenKey;

    private final Map<String, Object> params;

    public ReactComponent(String componentId, ReactNativeComponent.Type type, String path, String screenKey, Map<String, Object> params) {
        this.componentId = componentId;
        this.type = type;
        this.path = path;
        this.screenKey = screenKey;
        this.params = params;
    }

    @Override
    public View createView(Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        final ComponentBundleSource source = new ComponentBundleSource(
                context,
                appComponent.getEventsStorage().getEventController(),
                appComponent.getApiClient().getTranslationsApi(),
                componentId,
                type,
                path,
                screenKey,
                params);
        final ReactNavigationBarController check = new ReactNavigationBarController(context);
        final ReactComponentPresenter presenter = new ReactComponentPresenter(source, check);
        final ReactComponentView view = new ReactComponentView(context);
        view.setPresenter(presenter);

        String titleFormat = TITLE_FORMATS.get(screenKey);
        // isEmpty also covers keys with no entry, where get returns null; those screens get no
        // screen name.
        if (!TextUtils.isEmpty(titleFormat)) {
            view.setScreenName(String.format(Locale.US, titleFormat, componentId));
        }
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final ReactComponent that = (ReactComponent) o;
        return Objects.equals(componentId, that.componentId)
                && Objects.equals(type, that.type)
                && Objects.equals(path, that.path)
                && Objects.equals(screenKey, that.screenKey)
                && Objects.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        // params is left out of the hash, so equal keys still hash alike, while keys differing
        // only in params share a hash.
        return Objects.hash(componentId, type, path, screenKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(componentId);
        out.writeInt(type.ordinal());
        out.writeString(path);
        out.writeString(screenKey);
        // readHashMap in CREATOR restores this map as a HashMap, using the creator's class loader.
        out.writeMap(params);
    }
}
