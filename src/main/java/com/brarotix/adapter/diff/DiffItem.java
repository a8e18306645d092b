package com.brarotix.adapter.diff;

import android.support.annotation.Nullable;

import com.brarotix.adapter.AdapterItem;

/**
 * An item that compares itself with the item that replaces it in a list update. Only items of the
 * same class are compared.
 *
 * @param <T> the item type compared with.
 */
public interface DiffItem<T extends DiffItem<T>> extends AdapterItem {

    /**
     * Whether the other item of the same row shows the same content.
     */
    boolean areContentsSame(T other);

    /**
     * Whether the other item is the same row (for example the same id).
     */
    boolean areItemsSame(T other);

    /**
     * What changed, for a partial rebind; null rebinds the whole row.
     */
    @Nullable
    default Object getChangePayload(T other) {
        return null;
    }
}
