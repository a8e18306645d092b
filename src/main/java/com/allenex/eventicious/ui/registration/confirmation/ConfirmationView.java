/*
 * Builds the registration contact-entry form. The form is a themed layout whose phone and email
 * fields, country-code overlay, submit button and switch button forward their clicks to a
 * presenter, and the presenter drives the widgets back through the form-view contract methods.
 * setPresenter must be called before the view is attached, because attach, detach, state saving,
 * menu clicks and button clicks all call the presenter directly. Attaching hands the view to the
 * presenter and detaching releases it. Appear and disappear transitions start and clear a
 * subscription set, and instance state is a presenter-filled bundle carried inside a custom saved
 * state.
 */
package com.allenex.eventicious.ui.registration.confirmation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.rx.TextViewChangeObservable;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.PhoneInputController;
import com.allenex.eventicious.ui.common.widget.ProgressButton;
import com.allenex.eventicious.ui.profile.edit.ProfileEditEvent;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

final class ConfirmationView extends FrameLayout implements ScreenNameProvider, Transition.ViewLifecycle, Selectable,
    RegConfirmationContract.ConfirmationFormView
{
    /**
     * Holds the subscription made when the view appears. It is cleared rather than disposed on
     * disappearing, so the same container can be reused on the next appearance.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final View contentView;
    private final AuthToolbarView toolbar;
    private final TextView titleView;
    private final TextView codeView;
    private final ImageView flagView;
    private final EditText phoneInput;
    private final EditText emailInput;
    private final View codeOverlay;
    private final ProgressButton registerButton;
    private final Button switchTypeButton;
    private final PhoneInputController phoneGroup;

    /**
     * Null until setPresenter runs; every click handler, lifecycle callback and state method below
     * dereferences it.
     */
    private RegConfirmationContract.ConfirmationPresenter presenter;

    public ConfirmationView(final Context context) {
        // Wraps the given context in the registration theme so the inflated children pick up its
        // styles; getContext() then returns that wrapper.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration));
        inflate(getContext(), R.layout.v_reg_confirmation, this);

        contentView = findViewById(R.id.reg_confirmation_content);
        titleView = findViewById(R.id.reg_confirmation_title);
        flagView = findViewById(R.id.reg_confirmation_phone_input_flag);
        codeView = findViewById(R.id.reg_confirmation_phone_code);
        phoneInput = findViewById(R.id.reg_confirmation_phone_input);
        emailInput = findViewById(R.id.reg_confirmation_email_input);
        codeOverlay = findViewById(R.id.reg_confirmation_code_overlay);
        // A tap on the overlay above the country code goes to the presenter's onCountryClick
        // instead of editing the code label.
        codeOverlay.setOnClickListener(this::onCodeOverlayClick);

        registerButton = findViewById(R.id.reg_confirmation_register);
        registerButton.setOnClickListener(this::onRegisterClick);

        switchTypeButton = findViewById(R.id.reg_confirmation_switch_type);
        // This button is wired to onResendClick; its label comes from setHint and its visibility
        // from setSwitchChecked.
        switchTypeButton.setOnClickListener(this::onSwitchTypeClick);

        // The controller groups the phone field with its code label and flag, and supplies the
        // country-code stream that observePhoneInput reads.
        phoneGroup = new PhoneInputController(phoneInput, codeView, flagView);

        toolbar = findViewById(R.id.reg_confirmation_toolbar);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private void onCodeOverlayClick(final View view) {
        presenter.onCountryClick();
    }

    private void onRegisterClick(final View view) {
        presenter.onConfirmClick();
    }

    private void onSwitchTypeClick(final View view) {
        presenter.onResendClick();
    }

    void setPresenter(final RegConfirmationContract.ConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    RegistrationContract.ToolbarContract.ToolbarView getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Handing this view over on attach lets the presenter push state into widgets that already
        // exist.
        presenter.attachFormView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        // The subscription lives only while the screen is visible and is kept solely so
        // onViewDisappearing can cancel it.
        disposables.add(RecyclerViewEvents.of(contentView).subscribe());
        KeyboardUtils.focusAndShowKeyboard(phoneInput);
    }

    @Override
    public void onViewDisappearing() {
        disposables.clear();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The presenter writes into the fresh bundle of the SavedState, which is parcelled after
        // the superclass state.
        final SavedState state = new SavedState(super.onSaveInstanceState());
        presenter.saveState(state.bundle);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Expects the SavedState returned by onSaveInstanceState, so any other Parcelable fails
        // the cast; presenter state is restored before the superclass state.
        final SavedState savedState = (SavedState) state;
        presenter.restoreState(savedState.bundle);
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    private boolean onMenuItemClick(final MenuItem item) {
        // Only the skip item is handled: the keyboard is hidden and the presenter navigates back.
        // Returning false lets other items reach other handlers.
        if (item.getItemId() == R.id.menu_skip) {
            KeyboardUtils.hideKeyboard(this);
            presenter.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void setCountryCode(final String code) {
        // The code is wrapped in a ProfileEditEvent with the flag false before it is handed to the
        // phone controller.
        phoneGroup.setCountry(new ProfileEditEvent(code, false));
    }

    @Override
    public void showError(final int error) {
        // error is a string resource id, and the OK button only dismisses the dialog.
        new AlertDialog.Builder(getContext())
            .setMessage(error)
            .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
            .show();
    }

    @Override
    public void showPremoderation() {
        new AlertDialog.Builder(getContext())
            .setMessage(R.string.auth_confirm_status_pending)
            .setPositiveButton(R.string.common_ok, this::onPendingDialogConfirmed)
            .show();
    }

    /**
     * Confirming the pending-moderation dialog hides the keyboard and then sends the user to
     * registration through the presenter.
     */
    private void onPendingDialogConfirmed(final DialogInterface dialog, final int which) {
        KeyboardUtils.hideKeyboard(this);
        presenter.goToRegistration();
    }

    @Override
    public void showProgress() {
        // While a request runs, the flag, both inputs and the switch button are disabled and the
        // submit button shows its progress state; hideProgress reverses each of these steps.
        flagView.setEnabled(false);
        phoneInput.setEnabled(false);
        emailInput.setEnabled(false);
        switchTypeButton.setEnabled(false);
        registerButton.showProgress();
    }

    @Override
    public void hideProgress() {
        flagView.setEnabled(true);
        phoneInput.setEnabled(true);
        emailInput.setEnabled(true);
        switchTypeButton.setEnabled(true);
        registerButton.hideProgress();
    }

    @Override
    public void setSubmitEnabled(final boolean enabled) {
        registerButton.setButtonEnabled(enabled);
    }

    @Override
    public void setActionsEnabled(final boolean loading) {
        // The flag goes straight to the submit button's enabled state, the same effect as
        // setSubmitEnabled.
        registerButton.setButtonEnabled(loading);
    }

    @Override
    public void setInputEnabled(final boolean enabled) {
        // Only the country-code overlay is toggled; the text fields keep their current state.
        codeOverlay.setEnabled(enabled);
    }

    @Override
    public Observable<String> observePhoneInput() {
        // The stream is seeded with the current text so combineLatest can emit as soon as the code
        // stream also has a value.
        final Observable<String> values = new TextViewChangeObservable(phoneInput).startWith(phoneInput.getText()
            .toString());
        final Observable<String> codes = phoneGroup.getPhoneChanges();
        // Emits "code phone" whenever either source changes; for example, code "+44" and phone
        // "7700" give "+44 7700". Nothing is emitted until both sources have produced a value.
        return Observable.combineLatest(values, codes, ConfirmationView::formatFullName);
    }

    private static String formatFullName(final String phone, final String code) {
        return String.format("%s %s", code, phone);
    }

    @Override
    public Observable<String> observeEmailInput() {
        // Unlike observePhoneInput, no current value is prepended here.
        return new TextViewChangeObservable(emailInput);
    }

    @Override
    public void setTitle(final int title) {
        titleView.setText(title);
    }

    @Override
    public void setHint(final int hint) {
        // The hint resource becomes the switch button's label.
        switchTypeButton.setText(hint);
    }

    @Override
    public void setSwitchChecked(final boolean show) {
        // The flag controls only visibility; a hidden switch button is GONE, so it takes no space.
        switchTypeButton.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setPhoneMode(final boolean isPhone) {
        phoneInput.setVisibility(isPhone ? VISIBLE : GONE);
        flagView.setVisibility(isPhone ? VISIBLE : GONE);
        codeView.setVisibility(isPhone ? VISIBLE : GONE);
        if (isPhone) {
            // When the phone field is shown, the cursor moves to the end of any number already
            // entered.
            phoneInput.setSelection(phoneInput.getText()
                .length());
        }
    }

    @Override
    public void setEmailMode(final boolean isEmail) {
        // A hidden email field is INVISIBLE rather than GONE, so it keeps its layout space, unlike
        // the phone widgets.
        emailInput.setVisibility(isEmail ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // The presenter decides whether the back press is consumed.
        return presenter.isSignInClosed();
    }

    @Override
    public String getScreenName() {
        return "Auth: Enter contact";
    }

    /**
     * Carries the presenter's bundle alongside the View's own saved state.
     */
    private static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        final Bundle bundle;

        SavedState(final Parcelable source) {
            super(source);
            bundle = new Bundle();
        }

        SavedState(final Parcel parcel) {
            super(parcel);

            // Reads the bundle from the position where writeToParcel wrote it, right after the
            // superclass data; the class loader lets the bundle's contents be unparcelled.
            bundle = parcel.readBundle(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);

            dest.writeBundle(bundle);
        }
    }
}
