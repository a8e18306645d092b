/*
 * Fallback loader that WebResources.createLoader returns for unrecognised resource types; each
 * load returns an Observable that fails at once with IllegalArgumentException.
 */
package com.allenex.eventicious.ui.web.resource;

import io.reactivex.Observable;

/**
 * Unsupported resource loader. Only return exception.
 */

final class UnsupportedResourceLoader implements ResourceLoader {

    @Override
    public Observable<ResourceResult> load() {
        return Observable.error(new IllegalArgumentException("Unsupported resource"));
    }
}
