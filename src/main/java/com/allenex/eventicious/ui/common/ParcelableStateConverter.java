/*
 * Converts keys for Flow's KeyParceler by treating each key as its own Parcelable. A key that is
 * not Parcelable throws ClassCastException, and restored parcelables return unchanged as keys.
 */
package com.allenex.eventicious.ui.common;

import android.os.Parcelable;

import flow.KeyParceler;

public class ParcelableStateConverter implements KeyParceler {
    @Override
    public Parcelable toParcelable(Object state) {
        return (Parcelable) state;
    }

    @Override
    public Object toKey(Parcelable parcelable) {
        return parcelable;
    }
}
