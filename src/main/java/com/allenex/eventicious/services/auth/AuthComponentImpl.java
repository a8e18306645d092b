/*
 * Creates the sign-in objects once and always hands out the same instances: a current-user store
 * and a registration store, both over the shared StateStore, and an AuthServiceImpl built on them,
 * the API's profile service and settings, and the database's notification DAO.
 */
package com.allenex.eventicious.services.auth;

import android.content.Context;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.services.StateStore;

/**
 * The app's sign-in state: one token store, one registration store and the sign-in service over
 * them.
 */
public final class AuthComponentImpl implements AuthComponent {

    private final PrefsCurrentUserStore currentUserStore;
    private final PrefsRegistrationStore registrationStore;
    private final AuthServiceImpl authService;

    public AuthComponentImpl(final Context context,
                             final ApiServices api,
                             final StoreProvider database,
                             final StateStore state) {
        currentUserStore = new PrefsCurrentUserStore(state);
        registrationStore = new PrefsRegistrationStore(state);
        // The service gets these very store instances, so the tokens it keeps or forgets are what
        // callers of getCurrentUserStore and getRegistrationStore read.
        authService = new AuthServiceImpl(api.getProfile(),
                api.getMobileApiSettings(),
                database.getNotificationDao(),
                currentUserStore,
                registrationStore,
                context);
    }

    @Override
    public AuthService getAuthService() {
        return authService;
    }

    @Override
    public CurrentUserStore getCurrentUserStore() {
        return currentUserStore;
    }

    @Override
    public RegistrationStore getRegistrationStore() {
        return registrationStore;
    }
}
