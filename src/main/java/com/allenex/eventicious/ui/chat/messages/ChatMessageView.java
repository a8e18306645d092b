/*
 * A single message bubble that shows the text, a formatted time and one of three status
 * indicators, plus a popup menu to resend or delete a message. The layout to inflate comes from a
 * styleable attribute, so the same class serves both the incoming and outgoing looks. A click on
 * the error icon goes to an ErrorClickListener, which may open the popup through showPopupMenu. A
 * chosen menu item goes to a MessageMenuListener. Both listeners must be set before the user can
 * click, since they are called without a null check.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.utils.TimeFormat;

import java.util.Date;

import ooo.shpyu.R;

final class ChatMessageView extends ConstraintLayout {

    private final TextView messageText;
    private final TextView dateText;
    private final TimeFormat timeFormat;
    private final ProgressBar progressBar;
    private final ImageView errorIcon;
    private PopupMenu popupMenu;
    private ErrorClickListener errorListener;
    private MessageMenuListener menuListener;

    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.ChatMessageView, defStyleAttr, 0);
        // Index 0 of the ChatMessageView styleable holds the layout resource; if it is absent, the
        // incoming message layout is used. The array is recycled right away because only this one
        // value is read.
        final int layoutId = ta.getResourceId(0, R.layout.i_chat_message_incoming);
        ta.recycle();

        // Full width with wrapped height, so the view has layout params even when it is created in
        // code without a parent.
        setLayoutParams(new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, layoutId, this);

        // Built from a 12-hour and a 24-hour format string resource; setDate formats every date
        // through it.
        timeFormat = new TimeFormat(context, R.string.dateformat_time_12h_am, R.string.dateformat_time_24h);

        messageText = this.<TextView>findViewById(R.id.chat_message_text);
        dateText = this.<TextView>findViewById(R.id.chat_message_date);

        progressBar = this.<ProgressBar>findViewById(R.id.chat_progress_bar);

        errorIcon = this.<ImageView>findViewById(R.id.chat_error);
        errorIcon.setOnClickListener(this::onErrorIconClicked);

        // The popup is anchored to the error icon, so it opens next to that icon.
        popupMenu = new PopupMenu(getContext(), errorIcon);
        popupMenu.inflate(R.menu.m_resend_message_popup);
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private void onErrorIconClicked(final View view) {
        errorListener.onErrorClicked(this);
    }

    private boolean onMenuItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.resend_popup_item:
                menuListener.onResend();

                break;

            case R.id.delete_popup_item:
                menuListener.onDelete();

                break;
        }

        // Returning true marks every item click as handled, including ids not matched above.
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any visibility other than VISIBLE dismisses the popup, so it does not stay open while
        // the window is hidden.
        if (visibility != VISIBLE) {
            popupMenu.dismiss();
        }
    }

    public void setMessageText(final String text) {
        messageText.setText(text);
    }

    public void setDate(final Date date) {
        dateText.setText(timeFormat.format(date));
    }

    /**
     * showSent, showPending and showError each make exactly one of the date, the progress bar and
     * the error icon visible, and hide the other two.
     */
    public void showSent() {
        dateText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorIcon.setVisibility(GONE);
    }

    public void showPending() {
        dateText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        errorIcon.setVisibility(GONE);
    }

    public void showError() {
        dateText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        errorIcon.setVisibility(VISIBLE);
    }

    public void showPopupMenu() {
        popupMenu.show();
    }

    public void setErrorListener(final ErrorClickListener listener) {
        errorListener = listener;
    }

    public void setMenuListener(final MessageMenuListener listener) {
        menuListener = listener;
    }

    public interface ErrorClickListener {

        void onErrorClicked(ChatMessageView view);
    }

    public interface MessageMenuListener {

        void onResend();

        void onDelete();
    }
}
