/*
 * Binds chat list rows through the adapter delegate library. createHolder inflates one row layout.
 * bindItem fills the row's name, short date and unread badge from a ChatItem. onItemClick passes a
 * tapped row's item to the listener given at construction.
 */
package com.allenex.eventicious.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.holder.TypedViewHolder;
import com.brarotix.adapter.listener.OnItemClickListener;

import java.text.DateFormat;
import java.util.Locale;

import ooo.shpyu.R;

/**
 * Rows of the chat list: the attendee's name, the date of the last message and the number of
 * unread messages. A tap hands the row's chat to the listener.
 */
final class ChatAdapter extends AdapterDelegate<TypedViewHolder<View>, ChatItem>
        implements OnItemClickListener<ChatItem> {

    interface OnChatClickListener {
        void onChatClick(ChatItem item);
    }

    private final OnChatClickListener listener;

    ChatAdapter(final OnChatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TypedViewHolder<View> createHolder(final ViewGroup parent) {
        // Inflated with attachToRoot false, because the list adds the row to the parent itself.
        return new TypedViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_chat, parent, false));
    }

    @Override
    public void bindItem(final TypedViewHolder<View> holder, final ChatItem item) {
        final View view = holder.getView();

        ((TextView) view.findViewById(R.id.chat_item_name)).setText(item.getName());

        final TextView dateView = view.findViewById(R.id.chat_item_date);
        // A room without a last message date shows no date. Otherwise the default locale's short
        // date format is used.
        dateView.setText(item.getLastMessageDate() != null
                ? DateFormat.getDateInstance(DateFormat.SHORT).format(item.getLastMessageDate())
                : null);

        final TextView unreadView = view.findViewById(R.id.chat_item_unread);
        // Counts above 99 show as 99, so 150 unread messages give "99". Locale.US keeps the digits
        // ASCII.
        unreadView.setText(String.format(Locale.US, "%d", Math.min(item.getUnreadCount(), 99)));
        // At zero the badge is hidden rather than showing "0".
        unreadView.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(final ChatItem item) {
        listener.onChatClick(item);
    }
}
