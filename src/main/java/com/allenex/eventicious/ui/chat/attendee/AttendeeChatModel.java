/*
 * Supplies the data for the attendee chat header: the chat info it was built with, event branding
 * read from the event info DAO, and a screen view logged to analytics.
 */
package com.allenex.eventicious.ui.chat.attendee;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.model.events.EventBrandingInfo;

import io.reactivex.Single;

class AttendeeChatModel implements AttendeeChatContract.Model {
    private final ChatInfo chatInfo;
    private final EventDao.EventInfoDao eventsSource;
    private final Analytics analytics;

    AttendeeChatModel(final ChatInfo chatInfo,
                      final EventDao.EventInfoDao eventsSource,
                      final Analytics analytics) {
        this.chatInfo = chatInfo;
        this.eventsSource = eventsSource;
        this.analytics = analytics;
    }

    @Override
    public Single<ChatInfo> loadChatInfo() {
        // Emits the stored info at once; nothing is read from storage.
        return Single.just(chatInfo);
    }

    @Override
    public Single<EventBrandingInfo> loadBranding() {
        // Looks up the event by chatInfo.getId(), which holds the event id, and converts it to
        // branding. If no event is found, the result is default branding with no background or
        // icon, an empty title and the light theme.
        return eventsSource.findEvent(chatInfo.getId()).map(AttendeeChatModel::toBranding)
                .toSingle(new EventBrandingInfo(
                        null,
                        null,
                        "",
                        EventInfo.Theme.LIGHT
                ));
    }

    /**
     * Copies background, icon, title and theme into the branding in constructor argument
     * order.
     */
    private static EventBrandingInfo toBranding(final EventInfo info) {
        return new EventBrandingInfo(
                info.getBackground(),
                info.getIcon(),
                info.getTitle(),
                info.getTheme()
        );
    }

    @Override
    public void trackScreen() {
        // Logs the chat name in quotes, so a chat named Team is logged as Attendee Chat: "Team".
        analytics.logScreen(String.format(
                "Attendee Chat: \"%s\"",
                chatInfo.getName()
        ));
    }
}
