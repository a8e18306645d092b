/*
 * Renders the quickstart card (name, photo, company and position) and forwards every button,
 * toolbar and retry tap to a QuickstartPresenter, which drives the card back through the
 * QuickstartView methods. The presenter must be set with setPresenter before the view is attached
 * to a window, because attaching calls presenter.attachView(this) and detaching calls detachView.
 * That ties the presenter's subscriptions to the window lifecycle. Loading, error and
 * action-progress states change only when the presenter calls in, and the view keeps no state
 * beyond its child views.
 */
package com.allenex.eventicious.ui.registration.quickstart;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.common.view.LoadingView;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import ooo.shpyu.R;

final class QuickstartCardView extends ConstraintLayout implements ScreenNameProvider, BackHandler, QuickstartContract.QuickstartView {

    private final TextView nameView;

    private final ImageView photoView;

    private final TextView companyView;

    private final TextView positionView;

    private final ViewGroup contentView;

    private final AuthToolbarView toolbar;

    private final ProgressButton loginButton;

    private final ProgressBar editProgress;

    private final ImageButton editButton;

    private final View changeUserView;

    private final LoadingView loadingView;


    /**
     * Set once from QuickstartScreen.createView. Every click handler and lifecycle callback
     * dereferences it, so it must be non-null before the view is attached or clicked.
     */
    private QuickstartContract.QuickstartPresenter presenter;

    public QuickstartCardView(final Context context) {
        this(context, null);
    }

    public QuickstartCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Inflates the layout into this ConstraintLayout itself, so the findViewById lookups below
     * resolve children of this view. The one- and two-argument constructors funnel here with null
     * attributes and style 0.
     */
    public QuickstartCardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.v_quickstart, this);

        nameView = findViewById(R.id.quickstart_card_name);
        photoView = findViewById(R.id.quickstart_card_photo);
        companyView = findViewById(R.id.quickstart_card_company);
        positionView = findViewById(R.id.quickstart_card_position);
        contentView = findViewById(R.id.quickstart_card_content);

        editProgress = findViewById(R.id.quickstart_signin_progress);

        toolbar = findViewById(R.id.quickstart_card_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        loginButton = findViewById(R.id.quickstart_card_login);
        loginButton.setOnClickListener(this::onLoginClick);

        editButton = findViewById(R.id.quickstart_card_edit);
        editButton.setOnClickListener(this::onEditClick);

        changeUserView = findViewById(R.id.quickstart_change_user);
        changeUserView.setOnClickListener(this::onChangeUserClick);

        loadingView = findViewById(R.id.quickstart_loading_view);
        // Tapping the loading view at any time calls onRetryClicked, which starts a fresh profile
        // load in the presenter.
        loadingView.setOnClickListener(this::onRetryClick);
    }

    private void onLoginClick(final View view) {
        // Action code 1 marks login; the presenter uses the same code to pick which button shows
        // progress.
        presenter.onActionClicked(1);
    }

    private void onEditClick(final View view) {
        // Action code 2 marks edit; in the presenter it locks all three controls and swaps the pen
        // icon for a spinner.
        presenter.onActionClicked(2);
    }

    private void onChangeUserClick(final View view) {
        presenter.onChangeUserClicked();
    }

    private void onRetryClick(final View view) {
        presenter.onRetryClicked();
    }

    /**
     * Returns true only for the skip and exit items, so any other menu id is reported as
     * unhandled.
     */
    private boolean onMenuItemClick(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_skip:
                presenter.goBack();
                break;
            case R.id.menu_exit:
                presenter.openEvents();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    void setPresenter(final QuickstartContract.QuickstartPresenter presenter) {
        this.presenter = presenter;
    }

    void setToolbarPresenter(final RegistrationContract.ToolbarContract.ToolbarPresenter toolbarPresenter) {
        toolbar.setPresenter(toolbarPresenter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching here rather than in the constructor means the presenter pushes state only
        // while the view is in a window. A reattach reuses the presenter's cached profile instead
        // of reloading.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    /**
     * Delegates to the presenter, whose isSignInClosed records an analytics event and returns
     * false.
     */
    @Override
    public boolean onBackPressed() {
        return presenter.isSignInClosed();
    }

    @Override
    public void setName(final String name) {
        nameView.setText(name);
    }

    @Override
    public void setPhoto(final String image) {
        // Cancelling first stops an earlier, slower request from landing on the image after a
        // newer one starts or after the fallback avatar is set.
        Picasso.get().cancelRequest(photoView);

        // TextUtils.isEmpty treats null and "" alike, so both fall through to the bundled avatar
        // without a network request.
        if (!TextUtils.isEmpty(image)) {
            // The same avatar serves as placeholder while loading and as the image on a failed
            // load. The cast hands Picasso the platform ImageView type its into method takes.
            Picasso.get().load(image)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .centerCrop()
                    .fit()
                    .into((android.widget.ImageView) photoView);
        } else {
            photoView.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    public void setCompanyAndPosition(final String company, final String position) {
        setTextOrHide(companyView, company);
        setTextOrHide(positionView, position);
    }

    @Override
    public void showCard() {
        contentView.setVisibility(VISIBLE);
    }

    @Override
    public void hideCard() {
        // INVISIBLE rather than GONE keeps the card's space in the layout while it is hidden.
        contentView.setVisibility(INVISIBLE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.stopLoading();
    }

    @Override
    public void setChangeUserEnabled(final boolean enabled) {
        // Only clickability changes here; the control's drawable and visibility are left as they
        // are.
        changeUserView.setClickable(enabled);
    }

    @Override
    public void showLoginProgress() {
        loginButton.showProgress();
    }

    @Override
    public void hideLoginProgress() {
        loginButton.hideProgress();
    }

    @Override
    public void setLoginEnabled(final boolean enabled) {
        loginButton.setClickable(enabled);
    }

    @Override
    public void showEditProgress() {
        // Clearing the drawable leaves the button empty, so the progress bar shows in its place;
        // hideEditProgress restores the pen icon.
        editButton.setImageDrawable(null);
        editProgress.setVisibility(VISIBLE);
    }

    @Override
    public void hideEditProgress() {
        editButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_pen_24));
        editProgress.setVisibility(GONE);
    }

    @Override
    public void setEditEnabled(final boolean enabled) {
        editButton.setClickable(enabled);
    }

    @Override
    public void showErrorDialog(final int action, final int message) {
        // The action code is never shown to the user. It goes back to presenter.onErrorDismissed
        // only when OK is pressed, so cancelling with back or an outside tap skips that callback.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> presenter.onErrorDismissed(action))
                .show();
    }

    @Override
    public void showLoadingError() {
        loadingView.setVisibility(VISIBLE);
        loadingView.showError();
    }

    @Override
    public void hideLoadingError() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.hideError();
    }

    @Override
    public String getScreenName() {
        // Fixed name reported to analytics for this screen.
        return "Auth: Sign in as";
    }

    /**
     * Null or empty text hides the field with GONE, so the remaining lines close up. Non-empty
     * text sets the field VISIBLE again because an earlier call may have hidden it.
     */
    private static void setTextOrHide(final TextView view, final String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
