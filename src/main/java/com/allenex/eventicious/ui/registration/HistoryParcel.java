/*
 * Wraps a Flow History as a Parcelable by copying its keys into an array, so a whole history can
 * travel inside a Parcel and be rebuilt later. The array is filled in the order reverseIterator
 * yields the keys, and toHistory pushes them back in that same order. Equality and hashing compare
 * the arrays element by element. Every key in the history must be Parcelable.
 */
package com.allenex.eventicious.ui.registration;

import android.os.Parcel;
import android.os.Parcelable;

import flow.History;

import java.util.Arrays;

public final class HistoryParcel implements Parcelable {

    public final static Creator<HistoryParcel> CREATOR = new Creator<HistoryParcel>() {
        @Override
        public HistoryParcel createFromParcel(final Parcel source) {
            // The class loader of the anonymous Creator is used to unmarshal the key objects.
            final Parcelable[] states = source.readParcelableArray(getClass().getClassLoader());
            return new HistoryParcel(states);
        }

        @Override
        public HistoryParcel[] newArray(final int size) {
            return new HistoryParcel[size];
        }
    };

    private final Parcelable[] states;

    public HistoryParcel(final History history) {
        this(toParcelables(history));
    }

    private HistoryParcel(final Parcelable[] states) {
        this.states = states;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public History toHistory() {
        return History.emptyBuilder()
                .pushAll(Arrays.asList(states))
                .build();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelableArray(states, flags);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final HistoryParcel that = (HistoryParcel)o;

        // Two parcels are equal only when they hold equal keys in the same positions.
        return Arrays.equals(states, that.states);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(states);
    }

    private static Parcelable[] toParcelables(final History history) {
        // The array is sized from history.size() and filled by a running index, so each key gets
        // its own slot.
        final Parcelable[] states = new Parcelable[history.size()];

        int i = 0;
        // The method reference turns reverseIterator into an Iterable for the for-each loop; a key
        // that is not Parcelable fails the cast with a ClassCastException.
        for (final Object state : (Iterable<Object>) history::reverseIterator) {
            states[i++] = (Parcelable)state;
        }

        return states;
    }
}
