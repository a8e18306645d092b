/*
 * Adds a fixed contact value to the shared registration presenter base. The value given at
 * construction is what getContact returns, and the other three dependencies are passed to the base
 * class.
 */
package com.allenex.eventicious.ui.registration.signup;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;

final class ContactPresenter extends BaseRegistrationPresenter implements SignupContract.ContactSource {
    private final String contactValue;

    ContactPresenter(
            final EventContracts.EventController eventController,
            final AuthComponent.RegistrationStore registrationStore,
            final Analytics analytics,
            final String contactValue
    ) {
        super(eventController, registrationStore, analytics);
        this.contactValue = contactValue;
    }

    @Override
    public String getContact() {
        // Returned exactly as it was given, with no check.
        return contactValue;
    }
}
