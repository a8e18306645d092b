/*
 * Stand-in for the Facebook login SDK (sign-in services are not rebuilt here; see
 * login/LoginManager): hands the activity results of a login to the callback registered with it.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /**
     * @return true when the result answered a request of the SDK
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    /**
     * Keeps one handler per request code.
     */
    final class Impl implements CallbackManager {

        private final Map<Integer, Handler> handlers = new HashMap<>();

        public void registerCallback(final int requestCode, final Handler handler) {
            handlers.put(requestCode, handler);
        }

        public void unregisterCallback(final int requestCode) {
            handlers.remove(requestCode);
        }

        @Override
        public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            final Handler handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }

        public interface Handler {
            boolean onActivityResult(int resultCode, Intent data);
        }
    }
}
