package com.allenex.eventicious.ui.common.selection;

/**
 * Implemented by items that report whether they are selected.
 */
public interface Selectable {
  boolean isSelected();
}
