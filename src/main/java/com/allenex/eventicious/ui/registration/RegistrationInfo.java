/*
 * Immutable pair of a registration request and the response received for it. It is Serializable,
 * but serializing it succeeds only if both the request and the response can themselves be
 * serialized.
 */
package com.allenex.eventicious.ui.registration;

import com.allenex.eventicious.api.model.user.RegistrationRequest;
import com.allenex.eventicious.api.model.user.RegistrationResponse;

import java.io.Serializable;

public final class RegistrationInfo implements Serializable {

    private final RegistrationRequest request;
    private final RegistrationResponse response;

    public RegistrationInfo(RegistrationRequest request, RegistrationResponse response) {
        this.request = request;
        this.response = response;
    }

    public RegistrationRequest getRequest() {
        return request;
    }

    public RegistrationResponse getResponse() {
        return response;
    }
}
