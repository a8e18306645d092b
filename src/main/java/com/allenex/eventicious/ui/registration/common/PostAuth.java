package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.b.g;
import io.reactivex.x;

/**
 * After sign-in, a profile is mapped to an Action, and a Navigation carries that Action out.
 */
public interface PostAuth {

    enum Action {

        SHOW_WELCOME,
        SHOW_INFO
    }

    interface ActionTransformer extends x<ProfileEntity, Action> {

    }

    interface ActionConsumer extends g<Action> {

    }

    interface Navigation {

        void toWelcome();

        void toInfo();
    }
}
