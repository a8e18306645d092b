/*
 * Supplies a web screen's content, title and flags from the given resource and environment, and
 * checks registration through the app's event controller. Loading goes to one loader built in the
 * constructor for the resource, so every loadContent call uses that same loader.
 */
package com.allenex.eventicious.ui.web;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.web.resource.ResourceLoader;
import com.allenex.eventicious.ui.web.resource.WebResource;
import com.allenex.eventicious.ui.web.resource.WebResources;
import com.allenex.eventicious.network.NetworkUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

final class DataSourceImpl implements WebContract.DataSource {

    private final Context context;
    private final WebResource content;
    private final WebEnvironment environment;
    /**
     * Event controller from the app component; only the id of the event it observes is used, to
     * decide registration.
     */
    private final EventContracts.EventController preferences;
    private final ResourceLoader contentLoader;

    DataSourceImpl(final Context context, final WebResource content, final WebEnvironment environment) {
        this.content = content;
        this.environment = environment;
        this.preferences = App.getApp(context).getAppComponent().getEventsStorage().getEventController();
        this.context = context;
        this.contentLoader = WebResources.createLoader(context, content);
    }

    @Override
    public Observable<ResourceLoader.ResourceResult> loadContent() {
        return contentLoader.load();
    }

    @Override
    public Maybe<String> observeTitle() {
        // The resource URL serves as the title; RxJava's Maybe.fromCallable completes empty when
        // getUrl returns null, so no title is emitted then.
        return Maybe.fromCallable(content::getUrl);
    }

    @Override
    public boolean isMenuMode() {
        return environment.equals(WebEnvironment.MENU);
    }

    @Override
    public boolean canGoBack() {
        return content.isZip();
    }

    @Override
    public Single<Boolean> checkRegistration() {
        // An id of -1 maps to false and any other id to true, so 42 gives true; if observe emits
        // nothing, toSingle makes the result false.
        return preferences
                .observe()
                .map(EventContracts.EventState::getId)
                .map(DataSourceImpl::isValidId)
                .toSingle(false);
    }

    @Override
    public boolean isContentAvailable() {
        // Zip resources count as available without a network; any other resource needs the device
        // to be online.
        return content.isZip() || (!content.isZip() && NetworkUtils.isOnline(context));
    }

    private static Boolean isValidId(final Long id) {
        return id != -1L;
    }
}
