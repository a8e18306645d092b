/*
 * Closes the React screen: run, called from the presenter's onClose, asks the main activity to
 * navigate back, passing false.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.allenex.eventicious.ui.AppServices;

final class ReactNavigationBarController implements ReactContract.Runnable {

    private final Context context;

    ReactNavigationBarController(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        final AppServices.Services services = com.allenex.eventicious.ui.AppServices.get(context);
        services.getMainActivity().navigateBack(false);
    }
}
