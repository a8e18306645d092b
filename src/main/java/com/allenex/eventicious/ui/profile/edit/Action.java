/*
 * A no-argument command; the presenter runs each field rule as one.
 */
package com.allenex.eventicious.ui.profile.edit;

interface Action {
    void run();
}
