/*
 * Splash screen contracts: the model produces one navigation Command, the presenter is attached to
 * and detached from a view, and the navigator opens the next screen.
 */
package com.allenex.eventicious.ui.splash;

import io.reactivex.Single;

interface Splash {
    /**
     * Model for splash screen
     */
    interface Model {
        Single<Command> getCommands();

        enum Command {
            SHOW_USER_POLICY,
            SHOW_EVENTS,
            SHOW_MENU,
            SHOW_REGISTRATION
        }
    }

    /**
     * Connects presenter with view
     */
    interface Attachable {
    }

    interface Presenter {
        void attach(Attachable view);

        void detach();
    }

    interface Navigator {
        void openUserPolicy();

        void openEvents();

        void openMenu();
    }
}
