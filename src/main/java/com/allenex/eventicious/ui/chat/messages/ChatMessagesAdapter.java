package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

class ChatMessagesAdapter extends com.brarotix.adapter.DelegateAdapter<RecyclerView.ViewHolder, com.brarotix.adapter.diff.DiffItem> {

    private final MessagesAdapterBase.OutgoingMessagesAdapter outgoingAdapter;

    ChatMessagesAdapter(com.allenex.eventicious.ui.common.widget.RecyclerView recyclerView) {
        super(new com.brarotix.adapter.ItemList<>(recyclerView, new ArrayList<>()));

        new MessagesAdapterBase.IncomingMessagesAdapter().attachTo(this);
        outgoingAdapter = new MessagesAdapterBase.OutgoingMessagesAdapter();
        outgoingAdapter.attachTo(this);

        new UnreadSeparatorDelegate().attachTo(this);
        new DateSeparatorDelegate().attachTo(this);

        new InvitationDelegate.WaitingInvitationDelegate().attachTo(this);
        new InvitationDelegate.DeclinedInvitationDelegate().attachTo(this);
    }

    void setActionListener(MessagesAdapterBase.MessageActionListener actionListener) {
        outgoingAdapter.setActionListener(actionListener);
    }

}
