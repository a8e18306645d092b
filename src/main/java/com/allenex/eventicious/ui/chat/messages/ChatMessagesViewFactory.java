package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.chats.DbChatRoomSource;
import com.allenex.eventicious.services.chats.SessionActionsImpl;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.common.SingleStepNavigator;

public final class ChatMessagesViewFactory {

    private final long eventId;
    private final long accountId;

    public ChatMessagesViewFactory(long eventId, long accountId) {
        this.eventId = eventId;
        this.accountId = accountId;
    }

    public View createView(Context context) {

        App.AppComponent compontent = App.getApp(context).getAppComponent();
        RegistrationStatePresenter registrationPresenter =
                new RegistrationStatePresenter(compontent.getEventsStorage().getEventController(), compontent.getDatabase().notificationDao(),
                        compontent.getDatabase().getSessionIdDao(), new SingleStepNavigator(context, 5));

        DbChatRoomSource chatRoomSource = new DbChatRoomSource(eventId, accountId,
                compontent.getDatabase().notificationDao(), compontent.getDatabase().chatDao());

        ChatMessagesModel interactor = new ChatMessagesModel(
                compontent.getChatServices().getSessionRegistry(),
                compontent.getDatabase().chatDao(),
                compontent.getDatabase().notificationDao(),
                compontent.getDatabase().eventInfoDao(),
                compontent.getEventsStorage().getEventController(),
                compontent.getAuth().getCurrentUserStore(),
                chatRoomSource,
                eventId,
                accountId);

        ChatMessagesPresenter presenter =
                new ChatMessagesPresenter(interactor, registrationPresenter);

        SessionActionsImpl session = new SessionActionsImpl(
                compontent.getChatServices().getSessionRegistry(), eventId, accountId);

        InvitationPresenterImpl invitationPresenter = new InvitationPresenterImpl(session);
        ChatMessagesView messagesView = new ChatMessagesView(context);
        messagesView.setPresenter(presenter);
        messagesView.setInvitationPresenter(invitationPresenter);
        return messagesView;
    }

}
