/*
 * A ConstraintLayout screen collects one line of text during registration and forwards user
 * actions to a RegName.Presenter, which drives it back through the RegName.View methods. The
 * constructor inflates the layout under a registration theme and wires the submit button, the
 * keyboard action and the toolbar menu. setPresenter must run before the view is attached, because
 * attaching, detaching, clicks and menu items all dereference the presenter. The presenter is
 * attached and detached with the window, while the transition callbacks start and stop a content
 * binding and show the keyboard. Loading state disables the input and the embedded social sign-in
 * view, and activity results go through to that social view.
 */
package com.allenex.eventicious.ui.registration.name;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.rx.TextViewChangeObservable;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.social.SocialAuthContract;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

final class NameView extends ConstraintLayout
        implements ScreenNameProvider,
        Transition.ViewLifecycle,
        Selectable,
        ActivityResults.ActivityCallbacks,
        RegName.View {

    private final EditText inputField;
    private final ProgressButton submitButton;
    private final AuthToolbarView toolbar;
    private final SocialAuthContract.View2 socialView;
    private final View contentView;

    private RegName.Presenter presenter;
    /**
     * Holds the subscription made in onViewAppeared; clear() in onViewDisappearing disposes it but
     * leaves the container usable for the next appearance.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public NameView(Context context) {
        this(context, null);
    }

    public NameView(Context context, AttributeSet attr) {
        this(context, attr, R.attr.contentStyle);
    }

    public NameView(Context context, AttributeSet attr, int style) {
        // Wrapping the context in a ContextThemeWrapper applies the registration theme to every
        // child inflated below, since inflate is given getContext() rather than the caller's
        // context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_Name), attr, style);

        inflate(getContext(), R.layout.v_reg_name, this);

        // requireViewById throws if the content view is absent, while the findViewById lookups
        // below would return null instead.
        contentView = ViewCompat.requireViewById(this, R.id.reg_name_content);

        inputField = findViewById(R.id.reg_name_input);
        submitButton = findViewById(R.id.reg_name_button);
        submitButton.setOnClickListener(this::onSubmitClicked);

        toolbar = findViewById(R.id.reg_name_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        inputField.setOnEditorActionListener(this::onEditorAction);

        socialView = findViewById(R.id.reg_name_social);
    }

    private void onSubmitClicked(View v) {
        presenter.onSubmit();
    }

    /**
     * Only the IME Done action with text that is non-blank after trimming submits. Every other
     * action is still reported as handled by returning true, and so is Done on an empty or
     * spaces-only field such as "   ".
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE &&
                !TextUtils.isEmpty(inputField.getText().toString().trim())) {

            presenter.onSubmit();
        }

        return true;
    }

    void setPresenter(RegName.Presenter presenter) {
        this.presenter = presenter;
    }

    void setSocialPresenter(SocialAuthContract.Presenter presenter) {
        socialView.setPresenter(presenter);
    }

    RegistrationContract.ToolbarContract.ToolbarView getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detachView();
    }

    @Override
    public void onViewAppeared() {
        // RecyclerViewEvents is bound to the content view only while the screen is visible, and
        // the subscription is released in onViewDisappearing.
        disposables.add(RecyclerViewEvents.bind(contentView).subscribe());
        KeyboardUtils.focusAndShowKeyboard(inputField);
    }

    @Override
    public void onViewDisappearing() {
        disposables.clear();
    }

    @Override
    public Observable<String> textChanges() {
        return new TextViewChangeObservable(inputField);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setButtonEnabled(enabled);
    }

    @Override
    public void showLoading() {
        socialView.setEnabled(false);
        inputField.setEnabled(false);
        inputField.setAlpha(.5f);
        submitButton.showProgress();
    }

    @Override
    public void hideLoading() {
        socialView.setEnabled(true);
        inputField.setEnabled(true);
        inputField.setAlpha(1f);
        submitButton.hideProgress();
    }

    @Override
    public void clearInput() {
        inputField.setText("");
    }

    @Override
    public void showError(int code, int messageRes) {
        new AlertDialog.Builder(getContext())
                .setMessage(messageRes)
                .setCancelable(true)
                .setPositiveButton(R.string.common_ok, (d, w) -> presenter.onEditorAction(code))
                .show();
    }

    /**
     * Both menu items hide the keyboard from whichever child has focus before asking the presenter
     * to navigate; any other item returns false and is left unhandled here.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_skip:
                KeyboardUtils.hideKeyboard(findFocus());
                presenter.goBack();
                return true;
            case R.id.menu_exit:
                KeyboardUtils.hideKeyboard(findFocus());
                presenter.openEvents();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(findFocus());
        return presenter.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        socialView.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public String getScreenName() {
        return "Auth: Enter last name";
    }
}
