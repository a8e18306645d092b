/*
 * Resolves an event id and requested locale into a ContentRequest with two network calls: first
 * the content info, then the version published under that info's content path. The version becomes
 * a ContentVersion entity keyed by event id and the server-given content locale, and it is bundled
 * with the path and that locale. The chain is assembled in the constructor, but nothing runs until
 * subscription, and each subscription repeats both calls.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.EventApi2;
import com.allenex.eventicious.api.model.event.EventContentInfo;
import com.allenex.eventicious.api.model.event.EventVersion;
import com.allenex.eventicious.converters.EntityFactoryKt;
import com.allenex.eventicious.db.entities.ContentVersion;

final class ContentInfoLoader extends io.reactivex.Single<ContentRequest> {
    private final io.reactivex.Single<ContentRequest> result;

    private ContentInfoLoader(@NonNull final EventApi2 eventApi,
                              @NonNull final EventKey key) {
        // The key's locale is only the requested one; the path and locale used later come from the
        // returned info.
        result = eventApi.getContentInfo(key.eventId, key.locale)
                .flatMap(info -> resolveVersion(eventApi, key, info));
    }

    private static io.reactivex.SingleSource resolveVersion(@NonNull final EventApi2 notificationService,
                                                 @NonNull final EventKey key,
                                                 @NonNull final EventContentInfo info) {
        // Because these exceptions are thrown inside flatMap, they reach the subscriber as onError
        // instead of escaping the call.
        if (info.getContentPath() == null) {
            throw new IllegalArgumentException("'contentPath' cannot be null");
        }

        if (info.getContentLocale() == null) {
            throw new IllegalArgumentException("'contentLocale' cannot be null");
        }

        return notificationService.getEventVersion(info.getContentPath())
                .map(v -> toEntity(key, info, v))
                .map(v -> toRequest(key, info, v));
    }

    @NonNull
    private static ContentVersion toEntity(@NonNull final EventKey key,
                                           @NonNull final EventContentInfo info,
                                           @NonNull final EventVersion version) {
        // A missing server version takes the same onError path.
        if (version.getVersion() == null) {
            throw new IllegalArgumentException("'version' cannot be null");
        }

        return EntityFactoryKt.createVersion(key.eventId, info.getContentLocale(), version.getVersion());
    }

    @NonNull
    private static ContentRequest toRequest(@NonNull final EventKey key,
                                            @NonNull final EventContentInfo info,
                                            @NonNull final ContentVersion version) {
        return new ContentRequest(key, info.getContentPath(), info.getContentLocale(), version);
    }

    @Override
    protected void subscribeActual(final io.reactivex.SingleObserver<? super ContentRequest> observer) {
        result.subscribe(observer);
    }

    static ContentInfoLoader create(@NonNull final EventApi2 eventApi,
                                    @NonNull final EventKey key) {
        return new ContentInfoLoader(eventApi, key);
    }
}
