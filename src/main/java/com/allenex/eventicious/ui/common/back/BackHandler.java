package com.allenex.eventicious.ui.common.back;

/**
 * A screen that can consume a back press itself, before the navigation goes back.
 */
public interface BackHandler {

    /**
     * @return true when the screen consumed the back press.
     */
    default boolean handleBack() {
        return onBackPressed();
    }

    /**
     * Screens that consume back presses override this or handleBack.
     *
     * @return true when the screen consumed the back press.
     */
    default boolean onBackPressed() {
        return false;
    }
}
