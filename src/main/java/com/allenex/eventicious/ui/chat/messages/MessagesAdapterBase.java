/*
 * Adapter delegates that bind ChatMessageItem models to ChatMessageView rows: one for outgoing
 * messages with any status, and one for incoming messages, which are always synced. A full bind
 * sets the text, date, status indicator and listeners. A partial bind reads the bit masks produced
 * by ChatMessageItem.getChangePayload and updates only the changed parts. Menu actions on a row
 * are forwarded, with the message's server id, to a MessageActionListener. Only the outgoing
 * delegate exposes a setter for that listener.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.util.ThemeUtils;

import java.util.List;

import ooo.shpyu.R;

abstract class MessagesAdapterBase<V, T extends ChatMessageItem>
        extends com.brarotix.adapter.AdapterDelegate<com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView>, T> {

    private MessageActionListener actionListener;

    /**
     * The private constructor limits subclasses to the nested delegates.
     */
    private MessagesAdapterBase() {
    }

    @Override
    public void onBindViewHolder(
            final com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView> holder,
            final T m) {

        final ChatMessageView v = holder.getView();
        v.setMessageText(m.getText());
        v.setDate(m.getDate());

        switch (m.getStatus()) {
            case SYNCED:
                v.showSent();

                break;

            case PENDING:
                v.showPending();

                break;

            case ERROR:
                v.showError();

                break;
        }

        // Listeners are set again on every bind because rows are recycled. The menu listener
        // captures this item, so resend and delete act on the message the row currently shows. A
        // click on the error icon simply opens that row's popup.
        v.setErrorListener(ChatMessageView::showPopupMenu);
        v.setMenuListener(new ChatMessageView.MessageMenuListener() {

            @Override
            public void onResend() {
                // Passes getId(), the server id, not the local id. The action listener must have
                // been set before the menu is used.
                actionListener.onResendRequested(m.getId());
            }

            @Override
            public void onDelete() {
                actionListener.onDeleteRequested(m.getId());
            }
        });
    }

    @Override
    public void onBindViewHolderWithPayloads(
            final com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView> holder,
            final T m,
            final List<?> payloads) {

        final ChatMessageView v = holder.getView();

        // each payload is a bit mask: 1 = date, 2 = text, 4 = status
        for (final int p : (List<Integer>) (List) payloads) {
            // Several payloads can arrive for one bind when changes are merged, so each mask is
            // applied in turn. For example, mask 5 updates the date and the status but not the
            // text. The cast above assumes every payload is an Integer, as getChangePayload
            // returns.
            if ((p & 1) == 1) {
                v.setDate(m.getDate());
            }

            if ((p & 2) == 2) {
                v.setMessageText(m.getText());
            }

            if ((p & 4) == 4) {
                switch (m.getStatus()) {
                    case SYNCED:
                        v.showSent();

                        break;

                    case PENDING:
                        v.showPending();

                        break;

                    case ERROR:
                        v.showError();

                        break;
                }
            }
        }
    }

    private void setActionListener(final MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface MessageActionListener {

        void onResendRequested(String messageId);

        void onDeleteRequested(String messageId);
    }

    /**
     * Creates rows with the outgoing theme and style. Its package-private setActionListener is the
     * only way for ChatMessagesView to reach the base class's private setter.
     */
    final static class OutgoingMessagesAdapter extends MessagesAdapterBase<com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView>, ChatMessageItem.StatusMessageItem> {

        @Override
        public com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView> onCreateViewHolder(final ViewGroup parent) {
            final Context context = parent.getContext();
            final int theme = ThemeUtils.getThemeResource(context, R.attr.chatMessageOutgoingTheme);

            return new com.brarotix.adapter.holder.TypedViewHolder<>(new ChatMessageView(
                    new ContextThemeWrapper(context, theme), null, R.attr.chatMessageOutgoingStyle));
        }

        void setActionListener(final MessageActionListener actionListener) {
            super.setActionListener(actionListener);
        }
    }

    /**
     * Incoming items are always SYNCED, so their rows show the date and never the error icon. This
     * delegate offers no setter for the action listener.
     */
    final static class IncomingMessagesAdapter extends MessagesAdapterBase<com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView>, ChatMessageItem.SyncedMessageItem> {

        @Override
        public com.brarotix.adapter.holder.TypedViewHolder<ChatMessageView> onCreateViewHolder(final ViewGroup parent) {
            final Context context = parent.getContext();
            final int theme = ThemeUtils.getThemeResource(context, R.attr.chatMessageIncomingTheme);

            return new com.brarotix.adapter.holder.TypedViewHolder<>(new ChatMessageView(
                    new ContextThemeWrapper(context, theme), null, R.attr.chatMessageIncomingStyle));
        }
    }
}
