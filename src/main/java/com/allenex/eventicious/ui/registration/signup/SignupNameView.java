/*
 * Shows the signup name form, in which the first and last name fields and a continue button report
 * to the presenter, and the presenter reads the fields' change streams and toggles the button. The
 * presenter must be set before the view is attached, because attach, detach, clicks, the keyboard
 * action, the skip item and back handling all call it. Appearing starts a subscription and focuses
 * the first name field with the keyboard shown, and disappearing clears that subscription. A
 * boolean resource decides whether the last name field is shown.
 */
package com.allenex.eventicious.ui.registration.signup;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.rx.TextViewChangeObservable;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.utils.KeyboardUtils;

import ooo.shpyu.R;

final class SignupNameView extends ConstraintLayout
        implements ScreenNameProvider, Transition.ViewLifecycle, Selectable, SignupContract.View {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Button continueButton;
    private final AuthToolbarView toolbar;
    private final EditText lastNameInput;
    private final EditText firstNameInput;

    private SignupContract.Presenter presenter;

    public SignupNameView(final Context context) {
        // Falls through to the two-argument constructor with no attributes.
        this(context, null);
    }


    public SignupNameView(final Context context, final AttributeSet attrs) {
        // Passes contentStyle as the default style attribute to the three-argument constructor.
        this(context, attrs, R.attr.contentStyle);
    }

    public SignupNameView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration), attrs, defStyleAttr);
        inflate(getContext(), R.layout.v_reg_signup_name, this);

        continueButton = findViewById(R.id.reg_signup_name_button_continue);
        continueButton.setOnClickListener(this::onContinueClick);
        toolbar = findViewById(R.id.reg_signup_name_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        lastNameInput = findViewById(R.id.reg_signup_name_last);
        firstNameInput = findViewById(R.id.reg_signup_name_first);
        firstNameInput.setOnEditorActionListener(this::onEditorAction);
        // When the resource is true, the last name field is GONE and takes no layout space.
        lastNameInput.setVisibility(getContext().getResources().getBoolean(R.bool.reg_signup_hide_last_name) ? View.GONE : View.VISIBLE);
    }

    private void onContinueClick(final View view) {
        presenter.onNextClick();
    }

    private boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // Submits only for the Done action and only when both trimmed names are non-empty. True is
        // returned in every case, so the editor action is always consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE
                && !TextUtils.isEmpty(firstNameInput.getText().toString().trim())
                && !TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            presenter.onNextClick();
        }

        return true;
    }

    void setPresenter(final SignupContract.Presenter presenter) {
        this.presenter = presenter;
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
        // The subscription is kept only so onViewDisappearing can cancel it.
        disposables.add(RecyclerViewEvents.of(this)
                .subscribe());

        KeyboardUtils.focusAndShowKeyboard(firstNameInput);
    }

    @Override
    public void onViewDisappearing() {
        disposables.clear();
    }

    @Override
    public void setContinueEnabled(final boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    @Override
    public Observable<String> getFirstNameChanges() {
        return new TextViewChangeObservable(firstNameInput);
    }

    @Override
    public Observable<String> getLastNameChanges() {
        return new TextViewChangeObservable(lastNameInput);
    }

    @Override
    public void setLastName(final String lastName) {
        // Fills the last name only while the field is empty, so text already in the field is never
        // replaced.
        if (TextUtils.isEmpty(lastNameInput.getText())) {
            lastNameInput.setText(lastName);
        }
    }

    private boolean onMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.menu_skip) {
            KeyboardUtils.hideKeyboard(this);
            presenter.goBack();
            return true;
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before asking the presenter whether back is handled, whatever the
        // answer.
        KeyboardUtils.hideKeyboard(this);
        return presenter.isSignInClosed();
    }

    @Override
    public String getScreenName() {
        return "Auth: Enter first name";
    }

}
