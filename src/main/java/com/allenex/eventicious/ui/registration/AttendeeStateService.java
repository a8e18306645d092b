/*
 * Shares one AttendeeModel between the confirmation and search screens through Flow's service
 * binding. The model is created on the first bind and dropped once the bind count falls back to
 * zero. As a StateSaver it also writes the model into a Bundle and reads it back, under the
 * ATTENDEE key.
 */
package com.allenex.eventicious.ui.registration;

import android.os.Bundle;

import com.allenex.eventicious.ui.common.transition.StateSaver;
import com.allenex.eventicious.ui.registration.confirmation.ConfirmationScreen;
import com.allenex.eventicious.ui.registration.search.SearchScreen;

import flow.Services;
import flow.ServicesFactory;

public final class AttendeeStateService extends ServicesFactory implements StateSaver {

    private AttendeeModel attendee;

    /**
     * Counts the confirmation and search screens now bound to the shared model; each bind adds one
     * and each tear-down removes one.
     */
    private int boundScreens;

    @Override
    public void bindServices(final Services.Binder binder) {
        final Object screen = binder.getKey();
        if (screen instanceof ConfirmationScreen || screen instanceof SearchScreen) {
            // Only the first bound screen creates the model, so a second screen bound while the
            // first is still alive receives the same instance.
            if (attendee == null) {
                attendee = new AttendeeModel();
            }

            boundScreens++;
            binder.bind(Nodes.ATTENDEE, attendee);
        }
    }

    @Override
    public void tearDownServices(final Services services) {
        final Object screen = services.getKey();
        if (screen instanceof ConfirmationScreen || screen instanceof SearchScreen) {
            // The shared model is dropped only once no screen is bound to it any more.
            if (--boundScreens <= 0) {
                // Resetting to zero stops extra tear-downs from leaving a negative count: with a
                // count of 0, one tear-down gives -1, which is set back to 0.
                boundScreens = 0;
                attendee = null;
            }
        }
    }

    @Override
    public void saveState(final Bundle outState) {
        // When no screen is bound the model is null, and null is what gets stored.
        outState.putParcelable(Nodes.ATTENDEE, attendee);
    }

    @Override
    public void restoreState(final Bundle savedState) {
        // Only the model is restored; boundScreens keeps whatever value it already has.
        attendee = savedState.getParcelable(Nodes.ATTENDEE);
    }

    public interface Nodes {

        String ATTENDEE = "registration-service:attendee";
    }
}
