package com.allenex.eventicious.ui.attendees.details.chat;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.chats.DbChatRoomSource;
import com.allenex.eventicious.ui.attendees.details.ContactTab;
import com.allenex.eventicious.ui.chat.messages.ChatMessagesViewFactory;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.ConstantTitleSource;
import com.allenex.eventicious.ui.pager.Tab;

import ooo.shpyu.R;

public final class ChatContactTab extends ContactTab {
    private final long attendeeId;
    private final long eventId;

    public ChatContactTab(final long attendeeId, final long eventId) {
        this.attendeeId = attendeeId;
        this.eventId = eventId;
    }

    @Override
    public Type getType() {
        return Type.CHAT;
    }

    @Override
    public View createView(final Context context, final TabLayout.Tab tabLayoutItem) {
        final Tab.TabItemPresenter presenter = new BadgeTabPresenter(getTitleSource(context),
                getBadgeSource(context));
        presenter.bindTab(tabLayoutItem);
        final BadgeTabView view = new BadgeTabView(context);
        view.setPresenter(presenter);
        tabLayoutItem.setCustomView(view).setIcon(R.drawable.icon_chat_24);
        return view;
    }

    @Override
    public View createView(final Context context) {
        return new ChatMessagesViewFactory(attendeeId, eventId).createView(context);
    }

    @Override
    public Tab.TitleSource getTitleSource(final Context context) {
        return new ConstantTitleSource(context.getString(R.string.attendee_tab_chat));
    }

    @Override
    public Tab.BadgeSource getBadgeSource(final Context context) {
        final App.AppComponent appComponent = App.getApp(context)
                .getAppComponent();
        final DbChatRoomSource chatSource = new DbChatRoomSource(attendeeId, eventId,
                appComponent.getDatabase().getNotificationDao(), appComponent.getDatabase().getChatDao());
        return new ChatBadgePresenter(chatSource);
    }
}
