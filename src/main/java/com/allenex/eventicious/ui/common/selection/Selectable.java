package com.allenex.eventicious.ui.common.selection;

import com.allenex.eventicious.ui.common.back.BackHandler;

/**
 * Implemented by items that report whether they are selected.
 */
public interface Selectable extends BackHandler {
  boolean isSelected();

  /**
   * The screen was chosen again while shown; true when it acted on that. Screens that don't
   * override it leave the reselection alone.
   */
  default boolean onReselected() {
    return false;
  }

  /**
   * A screen that is selected takes back presses here first; true consumes the press.
   */
  @Override
  default boolean onBackPressed() {
    return onSelected();
  }

  default boolean onSelected() {
    return false;
  }

  /**
   * The counterpart of {@link #onSelected()}: a view closes what it shows over itself (tooltips).
   */
  default boolean onDeselected() {
    return false;
  }
}
