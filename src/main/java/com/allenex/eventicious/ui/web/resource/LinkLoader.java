/*
 * Turns a link resource's key into a single normalized Uri result, with no download or progress
 * step.
 */
package com.allenex.eventicious.ui.web.resource;

import android.net.Uri;

import com.allenex.eventicious.utils.UriUtils;

import io.reactivex.Observable;

/**
 * Link loader.
 */

final class LinkLoader implements ResourceLoader {

    private final WebResource resource;

    LinkLoader(final WebResource resource) {
        this.resource = resource;
    }

    @Override
    public Observable<ResourceResult> load() {
        // The key, not getUrl, is parsed; the Observable emits one UriValue and then completes.
        return Observable.just(resource.getKey())
                         .map(Uri::parse)
                         .map(UriUtils::normalize)
                         .map(UriValueImpl::of);
    }
}
