/*
 * Supplies the events list by merging events already in the database with a fresh download for the
 * current language. Downloaded events are saved first and then re-read from the database, so both
 * paths emit stored EventInfo rows. Those rows are mapped to EventItem models inside an
 * EventListBuilder. A language change switches to a new fetch, and a failed download reaches the
 * subscriber only when there are no stored events.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.EventApi2;
import com.allenex.eventicious.converters.EventMapperKt;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.locale.LanguageInfo;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.ui.common.DisplayDensity;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.ui.model.events.EventListBuilder;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

import ooo.shpyu.R;

final class EventsDataSource implements EventsContract.DataSource
{
    /**
     * Group id sent with every events request; SearchModel sends the same value.
     */
    private static final long EVENT_GROUP = 4730;

    private final Context context;
    private final LocaleService eventService;
    private final EventApi2 eventsApi;
    private final EventDao.EventInfoDao eventsDao;
    private final AppApi.AppStateProvider appStateStore;

    EventsDataSource(App.AppComponent appComponent) {
        this.context        = appComponent.getContext();
        this.eventService   = appComponent.getConfigurationManager();
        this.eventsApi      = appComponent.getApiClient().getEventApi();
        this.eventsDao      = appComponent.getDatabase().getEventInfoDao();
        this.appStateStore  = appComponent.getAppServices();
    }

    /**
     * Loads the events for every language emitted by the locale service.
     *
     * @return An observable that emits EventListBuilder when the events are loaded.
     */
    @Override
    public Observable<EventListBuilder> loadEvents()
    {
        // switchMap disposes the fetch for the previous language as soon as a new language is
        // emitted, so lists for an old language stop arriving after a switch.
        return eventService.observe()
                           .switchMap(this::fetchEvents);
    }

    private ObservableSource<EventListBuilder> fetchEvents(LanguageInfo language) {
        // Empty stored lists are filtered out, so with an empty database nothing is shown until
        // the download path emits.
        return Observable.merge(
                // Stored events if there are any
                eventsDao.watchEvents()
                         .filter(EventsDataSource::hasEvents)
                         .toObservable(),
                // Then remote events with possible local fallback
                eventsApi.getEvents(EVENT_GROUP,
                                    language.getCode(),
                                    DisplayDensity.resolveDensity(context).name())
                         .map(EventMapperKt::toEventInfoList)
                         .flatMapCompletable(eventsDao::saveEvents)
                         .andThen(eventsDao.watchEvents())
                         .toObservable()
                         .onErrorResumeNext(this::fallbackEvents))
                .map(this::toSection);
    }

    private static boolean hasEvents(List<EventInfo> source) { return !source.isEmpty(); }

    /**
     * Handles errors of the download path by watching the stored rows again. For each emitted
     * list, an empty one becomes the original error and a non-empty one completes. This path
     * therefore never emits lists itself, and the first merged source keeps supplying the stored
     * events.
     */
    private ObservableSource<List<EventInfo>> fallbackEvents(Throwable error) {
        return eventsDao.watchEvents()
                        .flatMapCompletable(eventInfos -> fallbackOrError(error, eventInfos))
                        .toObservable();
    }

    private static CompletableSource fallbackOrError(Throwable error, List<EventInfo> list) {
        return !list.isEmpty()
                ? Completable.complete()
                : Completable.error(error);
    }

    @Override
    public Observable<AppState> observeAppState() {
        return appStateStore.getState();
    }

    private EventListBuilder toSection(List<EventInfo> events) {
        // Every emitted list, stored or downloaded, is rebuilt whole into a new EventListBuilder.
        return new EventListBuilder(
                kotlin.collections.CollectionsKt.map(events, EventsDataSource::toEventModel),
                R.string.events_section_past);
    }

    private static EventItem toEventModel(EventInfo event) {
        // The event's name is parsed as the numeric id, so a name that is not a decimal long
        // throws NumberFormatException inside the stream and reaches the subscriber as an error.
        return new EventItem(Long.parseLong(event.getName()),
                             event.getTitle(),
                             event.getMenuColor(),
                             event.getTimeZone(),
                             event.getStartDate(),
                             event.getEndDate(),
                             event.getIcon(),
                             event.getAddress(),
                             event.getColor(),
                             event.getTheme(),
                             event.getVisibility());
    }
}
