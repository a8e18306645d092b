package com.allenex.eventicious.services.event;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.db.entities.Session;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The attendee-group filter of an event's content: an item with groups is shown only to a user in
 * one of them; an item without groups is shown to everybody. The user's groups are those of the
 * profile stored for the event; without one, only items without groups are shown.
 */
public final class TagFilter {

    private TagFilter() {
    }

    public static ObservableTransformer<List<BaseComponentHandler>, List<BaseComponentHandler>> forComponents(
            final long eventId, final EventDao.NotificationDao profiles) {
        return filter(eventId, profiles, BaseComponentHandler::getEventIds);
    }

    public static <T extends Session> ObservableTransformer<List<T>, List<T>> forSessions(
            final long eventId, final EventDao.NotificationDao profiles) {
        return filter(eventId, profiles, Session::getGroupIds);
    }

    /**
     * Advertisements carry no groups, so every one is shown.
     */
    public static <T extends Advertisement> ObservableTransformer<List<T>, List<T>> forAdvertisements(
            final long eventId, final EventDao.NotificationDao profiles) {
        return filter(eventId, profiles, advertisement -> Collections.emptyList());
    }

    /**
     * @param userGroups the groups of the user, null for none.
     * @param itemGroups the groups an item is shown to; null or empty for everybody.
     */
    public static boolean matchesIds(final List<Long> userGroups, final List<Long> itemGroups) {
        if (itemGroups == null || itemGroups.isEmpty()) {
            return true;
        }

        if (userGroups == null) {
            return false;
        }

        for (final Long group : itemGroups) {
            if (userGroups.contains(group)) {
                return true;
            }
        }

        return false;
    }

    private static <T> ObservableTransformer<List<T>, List<T>> filter(final long eventId,
                                                                   final EventDao.NotificationDao profiles,
                                                                   final Function<T, List<Long>> groupsOf) {
        return upstream -> upstream.switchMap(items -> userGroups(eventId, profiles)
                .map(groups -> keep(items, groups, groupsOf)));
    }

    private static Observable<List<Long>> userGroups(final long eventId, final EventDao.NotificationDao profiles) {
        return profiles.watchById(eventId)
                .map(TagFilter::groupsOf)
                .defaultIfEmpty(Collections.emptyList())
                .toObservable();
    }

    private static List<Long> groupsOf(final ProfileEntity profile) {
        return profile.getAcl() != null ? profile.getAcl() : Collections.<Long>emptyList();
    }

    private static <T> List<T> keep(final List<T> items, final List<Long> userGroups,
                                    final Function<T, List<Long>> groupsOf) throws Exception {
        final List<T> kept = new ArrayList<>(items.size());

        for (final T item : items) {
            if (matchesIds(userGroups, groupsOf.apply(item))) {
                kept.add(item);
            }
        }

        return kept;
    }
}
