/*
 * Turns ViewPager callbacks into one deselect and select pair per settled page change. It reports
 * only when scrolling goes idle on a page other than the last one reported.
 */
package com.allenex.eventicious.ui.common.widget.listeners;

import android.support.v4.view.ViewPager;

public abstract class PageSelectionListener implements ViewPager.OnPageChangeListener {

  private int selectedPosition = -1;

  private int dispatchedPosition = -1;

  private boolean firstScroll = true;

  public void setDispatchedPosition(int position) {
    dispatchedPosition = position;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // The first scroll callback reports the initially shown page
    if (firstScroll) {
      dispatchedPosition = position;
      firstScroll = false;
    }
  }

  @Override
  public void onPageSelected(int position) {
    selectedPosition = position;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (selectedPosition == -1) return;
    // For example, with 0 dispatched and 2 selected at idle, onPageDeselected(0) then
    // onNewPageSelected(2) run; if no scroll ever seeded dispatchedPosition, the deselected
    // position is -1.
    if (state == ViewPager.SCROLL_STATE_IDLE
        && selectedPosition != dispatchedPosition) {
      onPageDeselected(dispatchedPosition);
      onNewPageSelected(selectedPosition);
      dispatchedPosition = selectedPosition;
    }
  }

  protected void onPageDeselected(int position) {
  }

  protected void onNewPageSelected(int position) {
  }
}
