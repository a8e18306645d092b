package com.allenex.eventicious.services.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.allenex.eventicious.db.EventDao;

import java.util.HashMap;
import java.util.Map;

/**
 * The push notification services: each kind of notification goes to its handler, which delivers
 * it when the push arrives and opens it when the user taps it. From the start on,
 * NotificationCanceller cancels the ids of the rooms the chat saves (chat notifications stand
 * under their message's id).
 */
public final class NotificationComponentImpl implements NotificationContracts.NotificationComponent {

    private final Map<Class<?>, NotificationHandler<?>> handlers = new HashMap<>();
    private final NotificationContracts.NotificationDispatcher deliveries = this::deliver;
    private final NotificationContracts.NotificationDispatcher openings = this::open;
    private final NotificationContracts.PushTokenRegistry tokenRegistry;
    private final NotificationTagStore tagStore = new NotificationTagStore();

    public NotificationComponentImpl(Context context, EventDao.ChatDao chats) {
        handlers.put(NotificationChatMessage.class, new ChatNotificationHandler());
        handlers.put(NotificationAlert.class, new AlertNotificationHandler());
        handlers.put(NotificationWeb.class, new WebNotificationHandler());

        final SharedPreferences preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        tokenRegistry = token -> preferences.edit().putString("token", token).apply();

        new NotificationCanceller(context, chats);
    }

    @Override
    public NotificationContracts.NotificationDispatcher getNotificationDispatcher() {
        return deliveries;
    }

    @Override
    public NotificationContracts.NotificationDispatcher getDispatcher() {
        return openings;
    }

    @Override
    public NotificationContracts.PushTokenRegistry getPushTokenRegistry() {
        return tokenRegistry;
    }

    @Override
    public NotificationTagStore getTagStore() {
        return tagStore;
    }

    /**
     * A kind without a handler of its own is shown as it is.
     */
    @SuppressWarnings("unchecked")
    private void deliver(Context context, NotificationBase notification) {
        final NotificationHandler<NotificationBase> handler =
                (NotificationHandler<NotificationBase>) handlers.get(notification.getClass());
        if (handler != null) {
            handler.deliver(context, notification);
        } else {
            NotificationDisplay.show(context, notification);
        }
    }

    /**
     * A kind without a handler of its own only opens the app.
     */
    @SuppressWarnings("unchecked")
    private void open(Context context, NotificationBase notification) {
        final NotificationHandler<NotificationBase> handler =
                (NotificationHandler<NotificationBase>) handlers.get(notification.getClass());
        if (handler != null) {
            handler.dismiss(context, notification);
        }
    }
}
