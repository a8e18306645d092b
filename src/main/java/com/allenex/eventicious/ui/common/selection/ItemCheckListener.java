/*
 * Callback reporting that an item was checked or unchecked.
 */
package com.allenex.eventicious.ui.common.selection;

public interface ItemCheckListener<T> {
  void onItemCheck(final T item, final boolean checked);
}
