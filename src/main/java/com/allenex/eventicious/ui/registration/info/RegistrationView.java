/*
 * Registration info view that inflates its layout into a ConstraintLayout themed with the
 * registration style. It forwards login, register and toolbar menu clicks to a
 * ScreenContracts.ScreenView presenter. As ViewCallbacks, it lets that presenter set the title,
 * the content, the login label and whether the register button shows. The presenter is attached
 * when the view enters a window and detached when it leaves, so setPresenter must be called before
 * attachment. Back presses and the analytics screen name are also reported from here.
 */
package com.allenex.eventicious.ui.registration.info;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import ooo.shpyu.R;

/**
 * Registration info screen with a title, a text, sign-in and register buttons
 * and a toolbar with skip and exit actions.
 */

final class RegistrationView extends ConstraintLayout
    implements ScreenNameProvider, BackHandler, ScreenContracts.ViewCallbacks {

    private final TextView titleView;
    private final TextView contentView;
    private final Button loginButton;
    private final Button registerButton;
    private final AuthToolbarView toolbar;
    private ScreenContracts.ScreenView presenter;

    public RegistrationView(final Context context) {
        this(context, null);
    }

    public RegistrationView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.contentStyle);
    }

    public RegistrationView(
        final Context context, final AttributeSet attributeSet, final int defStyleAttr
    ) {
        // The context is wrapped in the registration theme before it reaches the superclass, so
        // getContext() returns the themed context and the inflated children are styled by it.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration),
            attributeSet, defStyleAttr);

        // Inflating with this view as root attaches the layout's children here, which lets the
        // findViewById lookups below resolve.
        inflate(getContext(), R.layout.v_reg_info, this);

        titleView = findViewById(R.id.registration_text_title);
        contentView = findViewById(R.id.registration_text_content);

        loginButton = findViewById(R.id.registration_button_login);
        // The listeners call the presenter only at click time, so setPresenter must run before the
        // first click.
        loginButton.setOnClickListener(this::onLoginClicked);

        registerButton = findViewById(R.id.registration_button_register);
        registerButton.setOnClickListener(this::onRegisterClicked);

        toolbar = findViewById(R.id.registration_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
    }

    private void onLoginClicked(final View now) {
        presenter.onLoginClicked();
    }

    private void onRegisterClicked(final View now) {
        presenter.onRegisterClicked();
    }

    void setPresenter(final ScreenContracts.ScreenView screenPresenter) {
        presenter = screenPresenter;
    }

    void setToolbarPresenter(final RegistrationContract.ToolbarContract.ToolbarPresenter toolbarPresenter) {
        toolbar.setPresenter(toolbarPresenter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching passes this view as the callback target for the presenter's subscriptions;
        // detaching below lets the presenter stop them.
        presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public boolean onBackPressed() {
        // The answer comes from the presenter; ScreenViewPresenter records the back press and
        // returns false.
        return presenter.isSignInClosed();
    }

    @Override
    public String getScreenName() {
        // Fixed name reported to analytics for this screen.
        return "Auth: Got an ID?";
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setContent(String text) {
        contentView.setText(text);
    }

    @Override
    public void setLoginButtonText(int id) {
        loginButton.setText(id);
    }

    @Override
    public void setRegisterButtonVisible(boolean visible) {
        // GONE, not INVISIBLE, so a hidden register button takes up no layout space.
        registerButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private boolean onMenuItemClicked(final MenuItem item) {
        // Skip goes back to the return target, and exit replaces the history with the events list;
        // any other item returns false, so it is not consumed.
        switch (item.getItemId()) {
            case R.id.menu_skip:
                presenter.goBack();
                return true;
            case R.id.menu_exit:
                presenter.openEvents();
                return true;

            default:
                return false;
        }
    }
}
