package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

/**
 * A sign-in provider SDK: its callbacks are registered while the sign-in view is attached, login
 * opens the provider's sign-in, and the outcome arrives through the activity result.
 */
public interface SocialAuthenticator {

    void register();

    void unregister();

    void login();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * What the provider answered, sent on to the server's social sign-in.
     */
    interface AuthResult {

        /**
         * "facebook" or "vk".
         */
        String getProvider();

        String getToken();

        String getUserId();

        /**
         * May be null.
         */
        String getEmail();
    }

    interface Callback {

        void onSuccess(AuthResult result);

        void onCancel();

        void onError(Throwable error);
    }
}
