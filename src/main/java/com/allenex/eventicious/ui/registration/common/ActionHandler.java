/*
 * Turns each post-sign-in action into a call on the given navigation.
 */
package com.allenex.eventicious.ui.registration.common;

/**
 * Carries out the action chosen after a sign-in.
 */
public final class ActionHandler implements PostAuth.ActionConsumer {

    private final PostAuth.Navigation navigation;

    public ActionHandler(final PostAuth.Navigation navigation) {
        this.navigation = navigation;
    }

    @Override
    public void accept(final PostAuth.Action action) {
        // Any other action falls through and does nothing. A null action throws
        // NullPointerException on the switch.
        switch (action) {
            case SHOW_WELCOME:
                navigation.toWelcome();
                break;
            case SHOW_INFO:
                navigation.toInfo();
                break;
        }
    }
}
