/*
 * Identifies the session details screen by session id and builds its view. createView wires a
 * SessionDataSource, a TagNavigator and a session favorites interactor into a SessionPresenter. It
 * then attaches that presenter to a new SessionScreenView and shows the stored title right away.
 * The key is Parcelable so it can be written to and restored from a Parcel.
 */
package com.allenex.eventicious.ui.session;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.favorites.FavoriteEntityInteractorSession;
import com.allenex.eventicious.services.favorites.FavoritesComponent.FavoriteInteractor;
import com.allenex.eventicious.ui.common.Screen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.utils.DeviceInfo;

import java.util.Objects;

@Screen
public final class SessionKey implements Parcelable, ViewCreator {

    public static final Creator<SessionKey> CREATOR = new Creator<SessionKey>() {
        @Override
        public SessionKey createFromParcel(final Parcel in) {
            // Reads fields in the same order writeToParcel writes them: the long id first, then
            // the title.
            return new SessionKey(in.readLong(), in.readString());
        }

        @Override
        public SessionKey[] newArray(final int size) {

            return new SessionKey[size];
        }
    };

    /**
     * Session id.
     */
    private final long sessionId;
    /**
     * Session title.
     */
    private final String title;

    /**
     * Constructor.
     *
     * @param sessionId Session id.
     * @param title     Session title.
     */
    public SessionKey(final long sessionId, final String title) {
        this.sessionId = sessionId;
        this.title = title;
    }

    /**
     * Returns session ID.
     *
     * @return Session ID.
     */
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent component = App.getApp(context).getAppComponent();
        final SessionDataSource interactor = new SessionDataSource(component, sessionId);
        final TagNavigator navigator = new TagNavigator(context);
        // Favorite state is scoped to this session id and the device's Android id, with SESSION as
        // the source.
        final FavoriteInteractor favoriteInteractor = new FavoriteEntityInteractorSession(
                component.getEventsStorage().getEventController(),
                component.getDatabase().getFavoriteDao(),
                component.getDatabase().getSessionDao(),
                component.getAnalytics(),
                FavoriteEntityInteractorSession.Source.SESSION,
                DeviceInfo.getAndroidId(component.getContext()),
                sessionId
        );

        final SessionContract.Presenter presenter =
                new SessionPresenter(interactor, navigator, favoriteInteractor);
        final SessionScreenView view = new SessionScreenView(context);
        // The presenter must be set before the view appears, because the view calls it on
        // appearing and on every tab selection.
        view.setPresenter(presenter);
        // The passed title is shown until loaded data replaces it through showSession.
        view.setTitle(title);
        return view;
    }

    /**
     * Equality and hash use only the session id, so two keys with different titles for the same
     * session are the same screen.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        final SessionKey that = (SessionKey) o;
        return sessionId == that.sessionId;
    }

    @Override
    public int hashCode() {

        return Objects.hash(sessionId);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(sessionId);
        dest.writeString(title);
    }
}
