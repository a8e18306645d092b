/*
 * A themed panel with accept and decline buttons and a progress bar. It forwards button taps to an
 * InvitationPresenter and shows the loading and error states that the presenter pushes back. The
 * presenter is injected with setPresenter, attached when the view enters a window and detached
 * when it leaves, so it only drives the view while the view is on screen. While a request runs,
 * both buttons are disabled and faded. Tinting the panel's background also recolors the accept
 * button's text.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;

import ooo.shpyu.R;

final class ChatInvitationView extends ConstraintLayout implements InvitationContract.InvitationView {

    private final ProgressBar progressBar;
    private final Button acceptButton;
    private final Button declineButton;

    private InvitationContract.InvitationPresenter presenter;

    public ChatInvitationView(final Context context) {
        this(context, null);
    }

    public ChatInvitationView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.buttonBarStyle);
    }

    public ChatInvitationView(final Context context, final AttributeSet attrs, final int defStyle) {
        // The caller's context is wrapped in the theme resolved from chatInvitationPanelTheme
        // before the superclass sees it, so the inflated layout and getContext() both use that
        // theme. The shorter constructors fall back to buttonBarStyle as the default style
        // attribute.
        super(new ContextThemeWrapper(context,
                ThemeUtils.getThemeResource(context, R.attr.chatInvitationPanelTheme)), attrs, defStyle);

        inflate(getContext(), R.layout.v_chat_invitation, this);

        acceptButton = this.<Button>findViewById(R.id.chat_invitation_accept);
        acceptButton.setOnClickListener(this::onAcceptClicked);

        declineButton = this.<Button>findViewById(R.id.chat_invitation_decline);
        declineButton.setOnClickListener(this::onDeclineClicked);

        progressBar = this.<ProgressBar>findViewById(R.id.chat_invitation_progress);
    }

    private void onAcceptClicked(final View view) {
        presenter.accept();
    }

    private void onDeclineClicked(final View view) {
        presenter.decline();
    }

    void setPresenter(final InvitationContract.InvitationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setPresenter must have run before the view is attached, because presenter is used
        // without a null check. Edit mode, the layout preview, skips the call.
        if (!isInEditMode()) {
            presenter.attach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            presenter.detach();
        }
    }

    @Override
    public void showLoading() {
        ViewAnimations.show(progressBar);

        acceptButton.setEnabled(false);
        // Cancelling first stops any fade still running from hideLoading, so the new 0.2 alpha
        // target replaces it instead of competing with it.
        acceptButton.animate().cancel();
        acceptButton.animate().alpha(0.2f);

        declineButton.setEnabled(false);
        declineButton.animate().cancel();
        declineButton.animate().alpha(0.2f);
    }

    @Override
    public void hideLoading() {
        ViewAnimations.hide(progressBar);

        acceptButton.setEnabled(true);
        acceptButton.animate().cancel();
        acceptButton.animate().alpha(1);

        declineButton.setEnabled(true);
        declineButton.animate().cancel();
        declineButton.animate().alpha(1);
    }

    @Override
    public void showError(final int messageRes) {
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }

    @Override
    public void setBackgroundColor(final int color) {
        super.setBackgroundColor(color);

        // The accept button's text takes the same color as the panel background, so a single tint
        // call styles both.
        acceptButton.setTextColor(color);
    }
}
