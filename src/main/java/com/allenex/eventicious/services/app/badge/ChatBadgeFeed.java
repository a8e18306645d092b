package com.allenex.eventicious.services.app.badge;

import com.allenex.eventicious.db.EventDao;

import io.reactivex.Observable;

/**
 * The badge of an event's chat: the unread messages of its rooms, while a user is signed in to the
 * event (a profile is stored for it).
 */
public final class ChatBadgeFeed {

    private final EventDao.NotificationDao profiles;
    private final EventDao.ChatDao chats;
    private final long eventId;

    public ChatBadgeFeed(final EventDao.NotificationDao profiles, final EventDao.ChatDao chats, final long eventId) {
        this.profiles = profiles;
        this.chats = chats;
        this.eventId = eventId;
    }

    public Observable<BadgeCounter> getBadges() {
        return profiles.countById(eventId)
                .map(count -> count > 0)
                .distinctUntilChanged()
                .switchMap(signedIn -> signedIn ? chats.watchCount(eventId) : Observable.just(0))
                .map(BadgeCounter::of)
                .distinctUntilChanged();
    }
}
