/*
 * Sign-in PIN screen built on a constraint layout. Each edit of the input field goes through
 * readPin, which cuts or pads the text to a fixed length with spaces. The result is drawn as dots
 * and id text and pushed into a relay that the presenter reads through textChanges. The presenter
 * is injected with setPresenter and is bound and unbound on window attach and detach. It drives
 * the screen back through the contract setters, dialogs and loading state. The pin length comes
 * from setPinLength; until then the flag array is empty and any typed text is cut to nothing.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.text.InputFilters;
import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.view.DotsView;
import com.allenex.eventicious.ui.registration.common.AuthToolbarView;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.utils.ClipboardUtils;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.Locale;

import ooo.shpyu.R;

final class SignInView extends ConstraintLayout
        implements ScreenNameProvider, ViewLifecycle, BackHandler, SignInContract.SignInView {
    /**
     * Starts with an empty string so a subscriber that arrives before any typing gets a value at
     * once. The relay replays only the latest pin and does not drop repeated values, which lets
     * onEditorAction resend an unchanged pin.
     */
    private final Relay<String> textSubject = BehaviorRelay.createDefault("");
    /**
     * Holds the subscriptions made in onViewAppeared. It is cleared, not disposed, in
     * onViewDisappeared, so it can take new subscriptions when the view appears again.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final View contentView;

    private final DotsView dotsView;
    private final IdView idView;
    private final TextView messageView;
    private final TextView titleView;
    private final Button registerButton;
    private final Button resendButton;
    private final EditText inputView;
    private final ProgressBar progressView;
    private final AuthToolbarView toolbarView;

    private SignInContract.SignInPresenter presenter;

    /**
     * One flag per pin position, true while that position is empty. It starts with zero length, so
     * before setPinLength is called readPin deletes any typed input.
     */
    private boolean[] pinFilled = {};
    private String screenName;

    public SignInView(final Context context) {
        this(context, null);
    }

    public SignInView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.contentStyle);
    }

    public SignInView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // The theme wrapper is applied before inflation so the inflated layout uses the sign-in
        // theme; getContext() from here on returns the wrapper, not the context passed in.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration_SignIn), attrs, defStyleAttr);
        inflate(getContext(), R.layout.v_sign_in, this);

        contentView = findViewById(R.id.enter_id_content);

        dotsView = findViewById(R.id.enter_id_dots);
        idView = findViewById(R.id.enter_id_text);
        titleView = findViewById(R.id.enter_id_message_title);
        messageView = findViewById(R.id.enter_id_message_value);
        progressView = findViewById(R.id.enter_id_progress);

        registerButton = findViewById(R.id.enter_id_register);
        registerButton.setOnClickListener(this::onRegisterClick);

        resendButton = findViewById(R.id.enter_id_resend_pin);
        resendButton.setOnClickListener(this::onResendClick);

        toolbarView = findViewById(R.id.enter_id_toolbar);
        toolbarView.setOnMenuItemClickListener(this::onToolbarMenuItemClick);

        inputView = findViewById(R.id.enter_id_input);
        // setFilters replaces any filters declared in the layout with this single locale filter.
        inputView.setFilters(new InputFilter[]{InputFilters.forLocale(Locale.getDefault(), false, false)});

        inputView.setOnEditorActionListener(this::onEditorAction);
        // The lambda captures the constructor's original context, not the themed wrapper; both the
        // clipboard read and the popup use it.
        inputView.setOnLongClickListener(view -> onInputLongClick(context, view));
        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // readPin can delete characters past the pin length from this same Editable, so
                // the dots, the id text and the relay all see the trimmed, padded value. For
                // example, with a length of 4, typing 123 gives "123 ".
                final String pin = readPin();

                dotsView.setDots(pinFilled);
                idView.setText(pin);

                textSubject.accept(pin);
            }
        });
    }

    private void onRegisterClick(final View view) {
        presenter.goToRegistration();
    }

    private void onResendClick(final View view) {
        presenter.onResendPin();
    }

    private boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Done re-emits the current pin even though it has not changed, so the presenter can act
        // on a complete pin again. Returning true marks the action as handled; any other action
        // returns false and gets default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            textSubject.accept(readPin());
            return true;
        }

        return false;
    }

    /**
     * A paste popup above the input appears only when the clipboard holds text. The method always
     * returns true, which consumes the long press even when no popup is shown.
     */
    private boolean onInputLongClick(final Context context, final View anchor) {
        final String pastableContent = ClipboardUtils.getText(context);
        if (pastableContent != null) {
            final PopupMenu popup = new PopupMenu(context, inputView, Gravity.TOP);
            popup.getMenuInflater().inflate(R.menu.m_paste_text, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> onPasteSelected(pastableContent, item));
            popup.show();
        }
        return true;
    }

    private boolean onPasteSelected(final String value, final MenuItem item) {
        // Appends the clipboard text after what is already typed instead of replacing it. The text
        // watcher then runs readPin, which trims anything past the pin length.
        inputView.setText(String.format("%s%s", inputView.getText().toString(), value));

        return true;
    }

    /**
     * Must be called before the view is attached. The attach and detach callbacks and every click
     * handler use the presenter without a null check.
     */
    void setPresenter(final SignInContract.SignInPresenter presenter) {
        this.presenter = presenter;
    }

    RegistrationContract.ToolbarContract.ToolbarView getToolbar() {
        return toolbarView;
    }

    private boolean onToolbarMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.menu_skip) {
            // Hides the keyboard for whichever child has focus before going back, then reports the
            // skip item as handled. Any other item returns false.
            KeyboardUtils.hideKeyboard(findFocus());
            presenter.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.bindView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.unbindView();
    }

    @Override
    public void onViewAppeared() {
        // The events are not used; the subscription is only kept alive until onViewDisappeared
        // clears the container.
        subscriptions.add(RecyclerViewEvents.observe(contentView).subscribe());
        // Focus and the keyboard are requested each time the view appears, not when it is built.
        KeyboardUtils.focusAndShowKeyboard(inputView);
    }

    @Override
    public void onViewDisappeared() {
        subscriptions.clear();
    }

    @Override
    public Observable<String> textChanges() {
        return textSubject;
    }

    @Override
    public void setAnalyticsScreen(final String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void setHint(final String hint) {
        // Title and message are shown together only for a non-empty hint; a null or empty hint
        // hides both.
        titleView.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
        messageView.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
        messageView.setText(hint);
    }

    @Override
    public void setPinLength(final int length) {
        // Makes a fresh flag array and runs readPin on the current text so existing input is
        // trimmed or padded to the new length. The returned pin is discarded; only the dots are
        // updated directly here.
        pinFilled = new boolean[length];
        readPin();
        dotsView.setDots(pinFilled);
    }

    @Override
    public void setNextEnabled(final boolean enabled) {
        // Controls the register button's visibility: true shows it, false removes it from layout
        // with GONE.
        registerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleRes(@StringRes final int res) {
        registerButton.setText(res);
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        // Shows or hides the resend button. The separate progressView is driven only by
        // showLoading and hideLoading.
        resendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInputEnabled(final boolean enabled) {
        // Enables or disables only the resend button; the text input is toggled by showLoading and
        // hideLoading.
        resendButton.setEnabled(enabled);
    }

    @Override
    public void showFormattedMessage(@StringRes final int res, final Object... args) {
        // Formats the resource with the given arguments and puts the result on the resend button.
        // The arguments must match the resource's format placeholders, or formatting throws.
        resendButton.setText(getResources().getString(res, args));
    }

    @Override
    public void showLoading() {
        // While loading, typing is blocked and the id text drops to 30 percent opacity;
        // hideLoading restores both.
        progressView.setVisibility(VISIBLE);
        inputView.setEnabled(false);
        idView.setAlpha(0.3F);
    }

    @Override
    public void hideLoading() {
        progressView.setVisibility(GONE);
        inputView.setEnabled(true);
        idView.setAlpha(1F);
    }

    @Override
    public void showMessage(@StringRes final int text, final Runnable okAction) {
        // okAction may be null, in which case OK only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(text)
                .setPositiveButton(R.string.common_ok, (d, i) -> runIfNotNull(okAction, d, i))
                .show();
    }

    private static void runIfNotNull(final Runnable action, final DialogInterface d, final int i) {
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void clearInput() {
        // Shows the pending-confirmation message instead of touching the text, and goes back only
        // when OK is pressed. Closing the dialog any other way does not navigate.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.auth_confirm_status_pending)
                .setPositiveButton(R.string.common_ok, this::onPendingConfirmed)
                .show();
    }

    private void onPendingConfirmed(final DialogInterface callback, final int button) {
        presenter.goBack();
    }

    @Override
    public void clearPinInput() {
        // Setting empty text fires the text watcher, so the dots reset to all empty and an
        // all-space pin of the current length is emitted.
        inputView.setText("");
    }

    @Override
    public void resendPin() {
        // Only brings the keyboard back for the input field.
        KeyboardUtils.showKeyboard(inputView);
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden whatever the outcome; the presenter decides whether the back
        // press is consumed.
        KeyboardUtils.hideKeyboard(findFocus());

        return presenter.isSignInClosed();
    }

    // Trims the input to the pin length, pads it with spaces and marks the empty positions.
    private String readPin() {
        // Works on the EditText's live Editable, so trimming deletes the extra characters from the
        // field itself. With a length of 4, input 123456 becomes 1234 with every flag false, and
        // input 12 becomes "12  " with flags false, false, true, true.
        Editable editable = inputView.getText();
        if (editable.length() > pinFilled.length) {
            editable = editable.replace(pinFilled.length, editable.length(), "");
        }

        final String pin;
        if (editable.length() < pinFilled.length) {
            final String end = TextUtils.join("", Collections.nCopies(pinFilled.length - editable.length(), " "));
            pin = editable.toString().concat(end);
        } else {
            pin = editable.toString();
        }

        for (int i = 0; i < pinFilled.length; i++) {
            // Padding makes pin at least pinFilled.length long, so charAt never reads past the
            // end.
            pinFilled[i] = pin.charAt(i) == ' ';
        }

        return pin;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }
}
