/*
 * A switch-style profile field. Its label resource id is kept in the base class's int array under
 * one key, and its initial checked state becomes the field text "true" or "false". A relay carries
 * later checked values to observers.
 */
package com.allenex.eventicious.ui.profile.edit.fields;

import android.util.SparseIntArray;

public final class BooleanField extends ProfileField {
    private static int valueKey = 1;

    private final com.jakewharton.rxrelay2.Relay<Boolean> valueRelay;

    BooleanField(
        final ProfileEditor editor,
        final int type,
        final String key,
        final int labelHint,
        final int flags,
        final boolean checked
    ) {
        super(
            editor,
            type,
            key,
            createValueArray(labelHint),
            flags,
            Boolean.toString(checked)
        );

        this.valueRelay = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(true);
    }

    /**
     * Reads back the label resource id that createValueArray stored under the same key.
     */
    public int getValue() {
        return getValues().get(valueKey);
    }

    private static SparseIntArray createValueArray(final int value) {
        final SparseIntArray array = new SparseIntArray();

        array.put(valueKey, value);

        return array;
    }

    /**
     * Repeated equal values, such as true twice in a row, reach subscribers only once.
     */
    public io.reactivex.Observable<Boolean> getValueChanges() {
        return valueRelay.distinctUntilChanged();
    }

    public void setValue(final boolean checked) {
        valueRelay.accept(checked);
    }
}
