/*
 * Types for the step after sign-in: a transformer maps the signed-in ProfileEntity to an Action, a
 * consumer receives it, and Navigation performs either screen change.
 */
package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.functions.Consumer;
import io.reactivex.SingleTransformer;

public interface PostAuth {

    enum Action {

        SHOW_WELCOME,
        SHOW_INFO
    }

    interface ActionTransformer extends SingleTransformer<ProfileEntity, Action> {

    }

    interface ActionConsumer extends Consumer<Action> {

    }

    interface Navigation {

        void toWelcome();

        void toInfo();
    }
}
