/*
 * Supplies a list of untyped items to whoever asks for them.
 */
package com.allenex.eventicious.ui.common;

import java.util.List;

public interface ItemsProvider {
    List<Object> getItems();
}
