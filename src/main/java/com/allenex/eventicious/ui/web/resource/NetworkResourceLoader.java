/*
 * Builds the networking page address from the resource key. A fixed version segment is appended,
 * then the current event id, that event's content locale and "native", and last the optional
 * attendee and meeting query parameters. The event id comes from the events controller, and the
 * locale comes from a LocaleProvider built in the constructor. One UriValue is emitted once both
 * lookups finish.
 */
package com.allenex.eventicious.ui.web.resource;

import android.content.Context;
import android.net.Uri;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.locale.LocaleProvider;
import com.allenex.eventicious.utils.UriUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Networking resource loader.
 * Builds the uri from the current event, its locale and the attendee and meeting ids.
 */

final class NetworkResourceLoader implements ResourceLoader {

    /**
     * -1 means not set, and addQueryParams then leaves out the attendeeId parameter.
     */
    private final long attendeeId;
    /**
     * -1 means not set, and addQueryParams then leaves out the meetingId parameter.
     */
    private final long meetingId;
    private final EventContracts.EventController session;
    private final LocaleProvider fileService;
    private final WebResource resource;

    NetworkResourceLoader(final Context context,
                          final WebResource resource,
                          final long attendeeId,
                          final long meetingId) {
        final App.AppComponent services = App.getApp(context).getAppComponent();

        this.resource = resource;
        this.attendeeId = attendeeId;
        this.meetingId = meetingId;
        this.session = services.getEventsStorage().getController();
        this.fileService = new LocaleProvider(
                services.getConfigurationManager(),
                services.getServices(),
                services.getDatabase().getStorage());
    }

    /**
     * An id of -1 stands for no event, so such ids are dropped before toSingle.
     */
    private static boolean isValidId(final Long eventId) {
        return eventId != -1L;
    }

    @Override
    public Observable<ResourceResult> load() {
        return Single.just(resource.getKey())
                     /* Resolve uri */
                     .map(Uri::parse)
                     .map(UriUtils::normalize)
                     .map(NetworkResourceLoader::appendVersion)
                     /* Resolve user ids and query */
                     .flatMap(this::resolveUserUri)
                     .map(this::addQueryParams)
                     /* Wrap result */
                     .map(UriValueImpl::of)
                     .toObservable();
    }

    private SingleSource<Uri> resolveUserUri(final Uri uri) {
        // Waits on the event controller; ids of -1 are filtered out, so the chain goes on only
        // with a valid id.
        return session.observe()
                       .map(EventContracts.EventState::getId)
                       .filter(NetworkResourceLoader::isValidId)
                       .toSingle()
                       .flatMap(eventId -> resolveMeetingUri(uri, eventId));
    }

    /**
     * Attach web resource version to url.
     */
    private static Uri appendVersion(final Uri uri) {
        // The constant 4730 is added as one path segment after the key's own path.
        return uri.buildUpon()
            .appendPath(String.valueOf(4730L))
            .build();
    }

    /**
     * Attach event id and language of event to url.
     */
    private SingleSource resolveMeetingUri(final Uri uri, final Long eventId) {

        // The raw return type lets the locale lookup be flattened into the Uri chain, turning each
        // locale into the full address.
        return fileService.observeContentLocale(eventId)
                          .map(locale -> buildNativeUri(uri, eventId, locale));
    }

    private static Uri buildNativeUri(final Uri uri, final Long eventId, final String locale) {
        return uri.buildUpon()
            .appendPath(String.valueOf(eventId))
            .appendPath(locale)
            .appendPath("native")
            .build();
    }

    /**
     * Attach attendeeId and meetingId to url.
     */
    private Uri addQueryParams(final Uri uri) {
        // Parameters are added after the "native" segment, so they follow the complete path.
        final Uri.Builder builder = uri.buildUpon();

        if (attendeeId != -1L) {
            builder.appendQueryParameter("attendeeId", String.valueOf(attendeeId));
        }

        if (meetingId != -1L) {
            builder.appendQueryParameter("meetingId", String.valueOf(meetingId));
        }

        return builder.build();
    }
}
