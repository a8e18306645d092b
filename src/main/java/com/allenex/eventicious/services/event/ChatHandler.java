/*
 * Gives the chat component a chat screen and a badge counter driven by local data. On each start
 * it takes the notification and chat DAOs from the application's database and builds a badge feed
 * for this component id; the base class pipes that feed's badges into its relay.
 */
package com.allenex.eventicious.services.event;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.ChatComponent;
import com.allenex.eventicious.db.EventDao.ChatDao;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.services.app.badge.ChatBadgeFeed;
import com.allenex.eventicious.ui.chat.ChatScreen;
import com.allenex.eventicious.ui.common.ViewCreator;

import io.reactivex.Observable;

public final class ChatHandler extends BaseComponentHandler<ChatComponent> {

    public ChatHandler(long componentId, ChatComponent component) {
        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        return new ChatScreen();
    }

    @Override
    protected Observable<BadgeCounter> createStateSource(Context context) {
        // Looked up on every start, so each restart builds a fresh feed over the same database.
        App.AppComponent app = App.getApp(context).getAppComponent();

        NotificationDao notifications = app.getDatabase().getNotificationDao();
        ChatDao chats = app.getDatabase().getChatDao();

        return new ChatBadgeFeed(notifications, chats, componentId).getBadges();
    }
}
