package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

class ChatMessagesAdapter extends com.a.a.a.b_2<RecyclerView.ViewHolder, com.brarotix.a.a.d> {

    private final MessagesAdapterBase.OutgoingMessagesAdapter outgoingAdapter;

    ChatMessagesAdapter(com.allenex.eventicious.ui.common.widget.RecyclerView recyclerView) {
        super(new com.a.a.a.c<>(recyclerView, new ArrayList<>()));

        new MessagesAdapterBase.IncomingMessagesAdapter().a(this);
        outgoingAdapter = new MessagesAdapterBase.OutgoingMessagesAdapter();
        outgoingAdapter.a(this);

        new UnreadSeparatorDelegate().a(this);
        new DateSeparatorDelegate().a(this);

        new InvitationDelegate.WaitingInvitationDelegate().a(this);
        new InvitationDelegate.DeclinedInvitationDelegate().a(this);
    }

    void setActionListener(MessagesAdapterBase.MessageActionListener actionListener) {
        outgoingAdapter.setActionListener(actionListener);
    }

}
