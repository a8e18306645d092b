package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

class ChatMessagesAdapter extends com.adapters.core.list.DelegatingListAdapter<RecyclerView.ViewHolder, com.brarotix.adapter.diff.DiffItem> {

    private final MessagesAdapterBase.OutgoingMessagesAdapter outgoingAdapter;

    ChatMessagesAdapter(com.allenex.eventicious.ui.common.widget.RecyclerView recyclerView) {
        super(new com.adapters.core.list.ItemSource<>(recyclerView, new ArrayList<>()));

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
