/*
 * Decides which screen follows sign-in by combining the profile with the event's photo setting
 * read from the primary component. As a transformer, each profile emitted upstream triggers one
 * settings read and yields one Action.
 */
package com.allenex.eventicious.ui.registration.common;

import android.text.TextUtils;

import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.attendees.AttendeeNames;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class PostAuthActionResolver implements PostAuth.ActionTransformer {

    private final EventContracts.EventController settingsDep;

    public PostAuthActionResolver(final EventContracts.EventController settingsDep) {
        this.settingsDep = settingsDep;
    }

    @Override
    public SingleSource<PostAuth.Action> apply(final Single<ProfileEntity> upstream) {
        // resolve returns a raw SingleSource; the cast gives flatMap a typed function.
        return upstream.flatMap((io.reactivex.functions.Function<ProfileEntity, SingleSource<? extends PostAuth.Action>>) this::resolve);
    }

    private SingleSource resolve(final ProfileEntity profile) {
        return photoRequired()
                .map(photoRequired -> resolveAction(profile, photoRequired));
    }

    private static PostAuth.Action resolveAction(final ProfileEntity p, final Boolean photoRequired) {
        // Example: photo required and a non-empty display name gives SHOW_INFO; a null or empty
        // name, or no photo requirement, gives SHOW_WELCOME.
        return (photoRequired && !TextUtils.isEmpty(AttendeeNames.getDisplayName(p))) ?
                PostAuth.Action.SHOW_INFO :
                PostAuth.Action.SHOW_WELCOME;
    }

    private Single<Boolean> photoRequired() {
        // With no primary component the photo counts as not required, which leads to SHOW_WELCOME.
        return settingsDep
                .observeState()
                .to(EventComponents.PrimaryComponentSource.create())
                .map(ProfileHandler::isPhotoRequired)
                .toSingle(Boolean.valueOf(false));
    }
}
