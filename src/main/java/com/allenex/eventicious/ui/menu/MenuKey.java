/*
 * Flow key for the menu screen, optionally carrying the screen that was on top when the menu
 * opened, together with a closeable flag. createView reuses an existing MenuView or wires up a new
 * model, router, presenter and view. goBack replaces the whole history with a closeable MenuKey
 * holding the current top screen, and tryGoBack does this only when the menu sits directly below
 * the top screen.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.ItemsProvider;
import com.allenex.eventicious.ui.common.ViewCreator;

import flow.Direction;
import flow.Flow;

import java.util.Collections;
import java.util.List;

public final class MenuKey implements Parcelable, ItemsProvider, ViewCreator {
    private final boolean closeable;
    private final Object history;

    public MenuKey() {
        // A plain menu: not closeable and carrying no screen.
        this(false, null);
    }

    private MenuKey(boolean closeable, Object history) {
        this.closeable = closeable;
        this.history = history;
    }

    @Override
    public View createView(Context context) {
        return createView(context, null);
    }

    public View createView(Context context, View previousView) {
        final View result;

        // A previous MenuView is returned as is, so it keeps its presenter and state.
        if (previousView instanceof MenuView) {
            result = (MenuView) previousView;
        } else {
            final App.AppComponent appComponent = App.getApp(context).getAppComponent();
            final MenuModel model = new MenuModel(context, appComponent);
            // The router receives the carried screen, or null.
            final MenuRouter router = new MenuRouter(context, history);
            final MenuPresenter presenter = new MenuPresenter(model, router);

            final MenuView view = new MenuView(context);
            view.setPresenter(presenter);
            result = view;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(closeable ? 1 : 0);
        // The carried object has to be Parcelable or the cast throws ClassCastException; null is
        // written as null.
        dest.writeParcelable((Parcelable) history, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuKey menuKey = (MenuKey) o;

        // Equal on both fields, so any two MenuKey() instances are equal.
        return closeable == menuKey.closeable && android.support.v4.util.ObjectsCompat.equals(history, menuKey.history);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash alike.
        int result = closeable ? 1 : 0;
        result = 31 * result + (history != null ? history.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("MenuKey: closeable=%b history=[%s]", closeable, history);
    }

    public static final Parcelable.Creator<MenuKey> CREATOR =
            new Parcelable.Creator<MenuKey>() {

                @Override
                public MenuKey createFromParcel(Parcel source) {
                    return new MenuKey(source);
                }

                @Override
                public MenuKey[] newArray(int size) {
                    return new MenuKey[size];
                }
            };

    private MenuKey(Parcel source) {
        // Reads in the same order writeToParcel writes: flag int first, then the carried screen.
        this(source.readInt() == 1, source.readParcelable(MenuKey.class.getClassLoader()));
    }

    @Override
    public List<Object> getItems() {
        // The carried screen as the single item, or an empty list.
        return history != null ? Collections.singletonList(history) : Collections.emptyList();
    }

    public static void goBack(Flow controller) {
        // Example: history [MenuKey, Card] becomes the single entry MenuKey(true, Card).
        final Object history = controller.getHistory().top();
        final flow.History replacement = flow.History.emptyBuilder().push(new MenuKey(true, history)).build();
        controller.setHistory(replacement, Direction.REPLACE);
    }

    public static boolean tryGoBack(Flow controller) {
        final flow.History current = controller.getHistory();
        // Only a history of exactly two entries with a MenuKey below the top qualifies; [MenuKey,
        // Chat] goes back, while [MenuKey, X, Y] returns false.
        if (current.size() == 2) {
            final Object prev = current.peek(1);
            if (prev instanceof MenuKey) {
                goBack(controller);
                return true;
            }
        }
        return false;
    }
}
