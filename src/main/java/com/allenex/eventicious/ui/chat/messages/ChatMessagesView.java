/*
 * The chat screen: a reversed message list, a text input with a send button, and an invitation
 * panel, acting as the screen side of ChatMessagesContract. User actions such as typing, sending,
 * scrolling and login requests are forwarded to the presenter. The presenter answers through the
 * screen methods to show messages, toggle the input and the invitation, enable sending and tint
 * the controls. The presenter must be set before the view is attached, because attach, detach and
 * the list and text listeners all call it without a null check. While attached, the view also
 * watches content URI changes and rebinds every row on each one.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.allenex.eventicious.content.UriChanges;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ooo.shpyu.R;

public final class ChatMessagesView extends ConstraintLayout
        implements ChatMessagesContract.ChatMessagesScreen, ExpandStateListener, ViewLifecycle {

    /**
     * State sets for the send button tint, checked in order. The first set matches an enabled
     * view. The empty second set matches any state, so it applies only when the view is not
     * enabled. Swapping their order would make the second color win always.
     */
    private static final int[][] enabledStates = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{}
    };

    private final RecyclerView messagesList;
    private final EditText inputField;
    private final ImageView sendButton;
    private final View inputGroup;
    private final ChatInvitationView invitationView;

    /**
     * Holds the URI change subscription; it is cleared on detach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final ChatMessagesAdapter adapter;

    private ChatMessagesContract.ChatMessagesPresenter presenter;

    public ChatMessagesView(final Context context) {
        this(context, null);
    }

    public ChatMessagesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessagesView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Everything inflated below uses the chat theme layered over the caller's context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Chat), attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        inflate(getContext(), R.layout.v_chat_messages, this);

        messagesList = this.<RecyclerView>findViewById(R.id.chat_messages_recycler);
        // The third argument reverses the layout, so adapter position 0 sits at the bottom of the
        // list and higher positions stack upward.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        messagesList.setLayoutManager(layoutManager);
        messagesList.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final android.support.v7.widget.RecyclerView recyclerView, final int dx, final int dy) {
                // RecyclerView also calls this with dx and dy of 0 when a layout pass changes the
                // visible range, so the presenter hears about range changes that are not user
                // scrolls.
                presenter.onVisibleRangeChanged(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
        });

        inputGroup = findViewById(R.id.chat_messages_input_group);

        inputField = this.<EditText>findViewById(R.id.chat_messages_input);
        inputField.setOnEditorActionListener(this::onEditorAction);
        inputField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Every edit is reported with the field's full current text, not just the changed
                // span.
                presenter.onTextChanged(s.toString());
            }
        });

        sendButton = this.<ImageView>findViewById(R.id.chat_messages_send);
        // Sending starts disabled; only setSendButtonEnabled turns it on.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this::onSendClicked);

        invitationView = this.<ChatInvitationView>findViewById(R.id.chat_invitation_view);

        adapter = new ChatMessagesAdapter(messagesList);
        messagesList.setAdapter(adapter);
    }

    private boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only the IME send action is consumed. Returning false lets other editor actions keep
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            final String text = inputField.getText().toString();
            // The raw, untrimmed text is handed over. The field is not cleared here; clearing
            // happens through clearInput.
            presenter.sendMessage(text);
            return true;
        }
        return false;
    }

    private void onSendClicked(final View v) {
        final String text = inputField.getText().toString();
        presenter.sendMessage(text);
    }

    public void setPresenter(final ChatMessagesContract.ChatMessagesPresenter presenter) {
        this.presenter = presenter;
    }

    public void setInvitationPresenter(final InvitationContract.InvitationPresenter invitationPresenter) {
        // When a join succeeds, the invitation presenter calls back here, and the input is shown
        // with focus and the keyboard.
        invitationPresenter.setAcceptListener(() -> showInput(true));

        invitationView.setPresenter(invitationPresenter);
    }

    public void notifyScrolledToEnd() {
        presenter.onScrolledToEnd();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attach(this);

        disposables.add(
                UriChanges.observe(getContext())
                        .subscribe(this::onUriChanged)
        );
    }

    private void onUriChanged(final Uri uri) {
        // The URI itself is not used; any change triggers a full rebind of all rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();

        // CompositeDisposable.clear() rather than dispose() keeps the container usable for the
        // next attach.
        disposables.clear();
    }

    @Override
    public void onViewAppeared() {
        presenter.onViewAppeared();
    }

    @Override
    public void onViewDisappearing() {
        presenter.onViewDisappeared();
    }

    @Override
    public void showMessages(final List<com.brarotix.adapter.diff.DiffItem> message, final com.brarotix.adapter.diff.Diff.Result diffCallback) {
        // With no diff, setItems receives true. Otherwise it receives false, and the diff result
        // is dispatched to the adapter right after the items are replaced.
        adapter.setItems(message, diffCallback == null);

        if (diffCallback != null) {
            diffCallback.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void showError(final int messageRes) {
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }

    @Override
    public void setTint(final int tint) {
        // For example, with a red tint, an enabled send button is tinted red and a disabled one
        // blue grey. The invitation panel gets the same tint as its background.
        final int[] colors = new int[]{tint, ContextCompat.getColor(getContext(), R.color.blue_grey)};
        final ColorStateList colorStateList = new ColorStateList(enabledStates, colors);
        ImageViewCompat.setImageTintList(sendButton, colorStateList);

        invitationView.setBackgroundColor(tint);
    }

    @Override
    public void showInput(final boolean withFocus) {
        inputGroup.setVisibility(View.VISIBLE);

        if (withFocus) {
            requestInputFocus();
        }
    }

    private void requestInputFocus() {
        KeyboardUtils.focusAndShowKeyboard(inputField);
    }

    @Override
    public void hideInput() {
        // Focus is cleared before the group is hidden so the hidden field does not keep it, and
        // the keyboard is closed afterwards.
        inputField.clearFocus();
        inputGroup.setVisibility(View.GONE);

        KeyboardUtils.hideKeyboard(inputField);
    }

    @Override
    public void clearInput() {
        inputField.setText("");
    }

    @Override
    public void showInvitation() {
        invitationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInvitation() {
        invitationView.setVisibility(View.GONE);
    }

    @Override
    public void setSendButtonEnabled(final boolean isEnabled) {
        sendButton.setEnabled(isEnabled);
    }

    @Override
    public void scrollToPosition(final int position) {
        messagesList.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        messagesList.smoothScrollToPosition(position);
    }

    @Override
    public void showAuthorizeDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(R.string.chat_alert_authorize);
        dialogBuilder.setPositiveButton(R.string.common_log_in, this::onLoginClicked);
        dialogBuilder.setNegativeButton(R.string.common_cancel, DialogListeners.getDismissListener());
        dialogBuilder.show();
    }

    private void onLoginClicked(final DialogInterface dialog, final int which) {
        presenter.onLoginRequested();
    }

    @Override
    public void onStateChanged(final AppBarLayout appBarLayout, final boolean expanded) {
        // Each call registers a new ScrollEndHandler, then collapses the app bar, animating only
        // when expanded is true, and then disables the bar's behaviour through
        // AppBarLayoutBehavior.
        appBarLayout.addOnOffsetChangedListener(new ScrollEndHandler(appBarLayout, presenter));
        appBarLayout.setExpanded(false, expanded);

        AppBarLayoutBehavior.setEnabled(appBarLayout, false);
    }

    @Override
    public void setOnMessageActionListener(final MessagesAdapterBase.MessageActionListener actionListener) {
        adapter.setActionListener(actionListener);
    }

    /**
     * Waits for the app bar to reach its fully collapsed offset, then unregisters itself and tells
     * the presenter, once.
     */
    private static class ScrollEndHandler extends Handler implements AppBarLayout.OnOffsetChangedListener {

        private final AppBarLayout layout;
        private final ChatMessagesContract.ChatMessagesPresenter presenter;

        private ScrollEndHandler(final AppBarLayout layout, final ChatMessagesContract.ChatMessagesPresenter presenter) {
            // Bound to the Looper of the calling thread, so messages are handled on the thread
            // that ran onStateChanged.
            super(Looper.myLooper());

            this.layout = layout;
            this.presenter = presenter;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only message 1 is handled. The listener is removed before the presenter is notified,
            // so later offset changes cannot reach this handler again.
            if (msg.what == 1) {
                layout.removeOnOffsetChangedListener(this);
                presenter.onScrolledToEnd();
            }
        }

        @Override
        public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
            // Fully collapsed means the offset equals minus the total scroll range, for example a
            // range of 200 and an offset of -200. The hasMessages check stops repeated callbacks
            // at that offset from queuing more than one message, and the work runs later from the
            // message queue rather than inside this callback.
            if (appBarLayout.getTotalScrollRange() == -verticalOffset && !hasMessages(1)) {
                sendEmptyMessage(1);
            }
        }
    }
}
