/*
 * Supplies the sessions screen for one context: a live, sorted list of sessions and
 * advertisements, a title, and favorite toggling that is reported to analytics. getSessions joins
 * three database streams with combineLatest and passes their latest values to
 * SessionsDataCombiner, which merges, sorts and maps them into SessionsData.
 */
package com.allenex.eventicious.ui.schedule.sessions

import com.allenex.eventicious.db.EventDao
import com.allenex.eventicious.db.entities.Advertisement
import com.allenex.eventicious.db.entities.Entity
import com.allenex.eventicious.db.entities.Session
import com.allenex.eventicious.db.entities.Tag2
import com.allenex.eventicious.services.analytics.Analytics
import com.allenex.eventicious.services.event.TagFilter
import com.allenex.eventicious.services.favorites.FavoritesComponent
import com.allenex.eventicious.ui.model.schedule.data.SessionsData
import com.allenex.eventicious.ui.model.schedule.items.LocationMode
import com.allenex.eventicious.ui.model.schedule.items.SessionItem
import com.allenex.eventicious.ui.schedule.common.ScheduleItemMapper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Function3

class ScheduleSessionsInteractor(
        private val eventId: Long,
        private val contextId: Long,
        private val deviceId: String,
        private val sessionsRepository: EventDao.SessionDao,
        private val profiles: EventDao.NotificationDao,
        private val advertisements: EventDao.AdvertisementDao,
        private val tags: EventDao.SpeakerDao,
        private val locations: EventDao.TrackDao,
        private val favorites: FavoritesComponent.FavoritesRemoteSource,
        private val analytics: Analytics) : SessionsContract.SessionsInteractor {

    /**
     * combineLatest emits nothing until each of the three sources has emitted once, and after that
     * it re-emits whenever any of them changes. distinctUntilChanged stops an unchanged track
     * count from rebuilding the list.
     */
    override fun getSessions(): Observable<SessionsData> =
        Observable.combineLatest(
                sessionsRepository.findSessionsByTracks(eventId, deviceId, listOf(contextId))
                        .compose(TagFilter.forSessions(eventId, profiles)),
                advertisements.findAdvertisements(eventId)
                        .compose(TagFilter.forAdvertisements(eventId, profiles)),
                locations.countTracks(eventId).distinctUntilChanged(), SessionsDataCombiner)

    override fun getTitle(): Observable<String> =
        tags.tag(eventId, contextId)
                .map(TagNameMapper)

    override fun setFavorite(session: SessionItem, favorite: Boolean): Completable {
        // Analytics is recorded only after the remote call completes, so an error skips tracking
        // and passes through to the subscriber.
        return favorites.setFavorite(session.eventId, session.serverId, favorite).doOnComplete {
            when {
                favorite -> analytics.trackFavorite(session.title, "fromSchedule")
                else -> analytics.trackUnfavorite(session.title, "fromSchedule")
            }
        }
    }

    /**
     * Both mappers are stateless objects, so one instance serves every emission.
     */
    private object TagNameMapper : Function<Tag2, String> {
        override fun apply(tag: Tag2) = tag.name
    }

    private object SessionsDataCombiner : Function3<List<Session>, List<Advertisement>, Int, SessionsData> {
        override fun apply(sessions: List<Session>, advertisements: List<Advertisement>, locationsCount: Int): SessionsData {
            val unmapped = sessions + advertisements
            // Sessions and advertisements are ordered together by startDate, with ties broken by
            // title, before they are mapped with LocationMode.SINGLE and the track count.
            val sorted = unmapped
                    .sortedWith(compareBy<Entity> { it.startDate }
                            .thenBy { it.title })

            val items = ScheduleItemMapper.mapItems(sorted, LocationMode.SINGLE, locationsCount)
            return SessionsData(items)
        }
    }
}
