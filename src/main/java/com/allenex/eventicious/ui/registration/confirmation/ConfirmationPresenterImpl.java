/*
 * Drives the confirmation form: it decides whether the user confirms by SMS or e-mail, validates
 * the typed phone or e-mail, and runs registration and reacts to its outcome. attachFormView wires
 * four streams: the country code, the supported types resolved into a ConfirmationState, and the
 * two input fields, each gated to the active mode and forwarded to the interactor. applyState is
 * the single place that records the current state, pushes its type to the interactor and redraws
 * the view; it runs on attach, restore, resend and each supported-types update. onConfirmClick
 * locks the form and runs registration on the io scheduler, handling the result on the main
 * thread. Subscriptions made in attachFormView and onConfirmClick go into one CompositeDisposable
 * that detach clears.
 */
package com.allenex.eventicious.ui.registration.confirmation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.api.model.user.RegistrationResponse;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.base.BaseSignInPresenter;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;
import java.util.regex.Pattern;

import ooo.shpyu.R;

final class ConfirmationPresenterImpl extends BaseSignInPresenter implements RegConfirmationContract.ConfirmationPresenter {
    /**
     * Matches any character other than a digit or plus; e.g. "+1 (555) 010-2030" becomes
     * "+15550102030".
     */
    private static final Pattern nonPhoneChars = Pattern.compile("[^\\d+]");
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final RegConfirmationContract.ConfirmationInteractor interactor;
    private final RegConfirmationContract.ConfirmationNavigator navigator;
    private RegConfirmationContract.ConfirmationFormView formView;
    /**
     * Kept while detached so a later attach can redraw it; null until the first supported-types
     * update or restore.
     */
    private ConfirmationState state;
    /**
     * Last validated inputs, kept so a mode switch can recompute the submit button without new
     * typing.
     */
    private String phone;
    private String email;

    ConfirmationPresenterImpl(final RegConfirmationContract.ConfirmationInteractor interactor,
                              final RegConfirmationContract.ConfirmationNavigator navigator) {
        super(interactor, navigator);
        this.interactor = interactor;
        this.navigator = navigator;
    }

    @Override
    public void attachFormView(final RegConfirmationContract.ConfirmationFormView formView) {
        this.formView = formView;

        // Redraws a state that was restored or set before this view attached, before any stream
        // emits.
        if (state != null) {
            applyState(state);
        }

        disposables.add(interactor.observeCountryCode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onCountryCodeSelected));

        // Each supported-types update rebuilds the default state, then mapTypeChanges lets a type
        // already chosen on the interactor override it, so an earlier switch survives re-attach.
        // Example: types {SMS, EMAIL} give forSms(true); a stored EMAIL turns that into
        // forEmail(true).
        disposables.add(interactor.observeSupportedTypes()
            .map(ConfirmationPresenterImpl::resolveState)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapMaybe(this::mapTypeChanges)
            .subscribe(this::applyState));

        // Input from the inactive field is dropped by the mode filter; accepted values update the
        // presenter's copy for validation and the interactor's copy for the request.
        disposables.add(formView.observePhoneInput()
            .filter(this::isSmsSelected)
            .map(ConfirmationPresenterImpl::stripNonPhoneChars)
            .doOnNext(value -> onPhoneChanged(formView, value))
            .subscribe(interactor::setPhone));

        disposables.add(formView.observeEmailInput()
            .filter(this::isEmailSelected)
            .map(String::trim)
            .doOnNext(value -> onEmailChanged(formView, value))
            .subscribe(interactor::setEmail));
    }

    /**
     * SMS is preferred when both are offered, and switchOn records that e-mail is offered too;
     * with neither type the state has no type, title or link.
     */
    private static ConfirmationState resolveState(final EnumSet<ProfileComponent.ConfirmationType> types) {
        if (types.contains(ProfileComponent.ConfirmationType.SMS)) {
            return ConfirmationState.forSms(types.contains(ProfileComponent.ConfirmationType.EMAIL));
        } else if (types.contains(ProfileComponent.ConfirmationType.EMAIL)) {
            return ConfirmationState.forEmail(types.contains(ProfileComponent.ConfirmationType.SMS));
        }
        return ConfirmationState.empty();
    }

    /**
     * An empty interactor type keeps the default state; otherwise applyType may switch its mode.
     */
    private MaybeSource<ConfirmationState> mapTypeChanges(ConfirmationState defaultState) {
        return interactor.observeConfirmationType()
            .map(item -> applyType(defaultState, item))
            .switchIfEmpty(Maybe.just(defaultState));
    }

    /**
     * Only the mode changes; switchOn is carried over from the resolved state.
     */
    private static ConfirmationState applyType(final ConfirmationState state,
                                               final ProfileComponent.ConfirmationType value) {
        if (state.type != value) {
            switch (value) {
                case SMS: return ConfirmationState.forSms(state.switchOn);
                case EMAIL: return ConfirmationState.forEmail(state.switchOn);
            }
        }
        return state;
    }

    private boolean isSmsSelected(final String ignored) {
        return state != null && state.type == ProfileComponent.ConfirmationType.SMS;
    }

    private static String stripNonPhoneChars(final String value) {
        return nonPhoneChars.matcher(value).replaceAll("");
    }

    private void onPhoneChanged(final RegConfirmationContract.ConfirmationFormView formView,
                                final String value) {
        this.phone = value;
        // Submit tracks validity on every change; a value without a leading plus keeps it disabled
        // because isValidPhone parses with no default region.
        formView.setSubmitEnabled(isValidPhone(value));
    }

    private boolean isEmailSelected(final String ignored) {
        return state != null && state.type == ProfileComponent.ConfirmationType.EMAIL;
    }

    private void onEmailChanged(final RegConfirmationContract.ConfirmationFormView formView,
                                final String value) {
        this.email = value;
        // The value is checked after trimming against Android's EMAIL_ADDRESS pattern.
        formView.setSubmitEnabled(isValidEmail(value));
    }

    @Override
    public void detach() {
        // Clearing disposes the input streams and any running registration, so no later result
        // reaches this view; state stays for the next attach.
        formView = null;
        disposables.clear();
    }

    @Override
    public void onCountryClick() {
        navigator.openCountryPicker();
    }

    @Override
    public void onResendClick() {
        // Resend switches to the other channel with switchOn set; a state with no type ignores the
        // click.
        if (state != null && state.type != null) {
            switch (state.type) {
                case SMS:
                    interactor.getTracker().trackSwitchToEmail();
                    applyState(ConfirmationState.forEmail(true));
                    break;
                case EMAIL:
                    interactor.getTracker().trackSwitchToSms();
                    applyState(ConfirmationState.forSms(true));
                    break;
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onConfirmClick() {
        if (formView != null) {
            // Actions and input are turned back on in the error, declined and unknown-status paths.
            formView.setActionsEnabled(false);
            formView.setInputEnabled(false);
        }

        // The subscription is kept in disposables so detach cancels it; results arrive on the main
        // thread.
        disposables.add(interactor.observeRegistration()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::onRegistrationStarted)
            .subscribe(this::handleRegistration, this::showRegistrationError));
    }

    private void onRegistrationStarted(final Disposable ignored) {
        if (formView != null) {
            formView.showProgress();
        }
    }

    private void handleRegistration(final RegistrationInfo info) {
        if (formView == null) {
            return;
        }

        formView.hideProgress();

        final RegistrationResponse response = info.getResponse();
        // A response with no status is handled like an unknown status: error shown and the form
        // unlocked.
        if (response.getStatus() == null) {
            formView.showError(R.string.error_api);
            formView.setActionsEnabled(true);
            formView.setInputEnabled(true);
            return;
        }

        switch (response.getStatus()) {
            case REGISTERED:
                // The country code is read again to format the saved contact; this subscription is
                // not added to disposables, and navigation does not wait for it.
                interactor.observeCountryCode()
                    .map(code -> formatContact(info, code))
                    .subscribe(interactor::saveContact);
                navigator.openSignIn();
                break;
            // Premoderation leaves actions and input disabled.
            case PREMODERATION:
                formView.showPremoderation();
                break;
            case DECLINED:
                formView.showError(R.string.auth_confirm_status_declined);
                formView.setActionsEnabled(true);
                formView.setInputEnabled(true);
                break;
            default:
                formView.showError(R.string.error_api);
                formView.setActionsEnabled(true);
                formView.setInputEnabled(true);
        }
    }

    /**
     * Phone takes precedence over e-mail, and with neither the contact is empty; a phone is
     * formatted by PhoneNumberUtils for the given country code.
     */
    private static String formatContact(final RegistrationInfo info, final String code) {
        if (TextUtils.isEmpty(info.getRequest().getPhone()) &&
            TextUtils.isEmpty(info.getRequest().getEmail())) {
            return "";
        }

        if (!TextUtils.isEmpty(info.getRequest().getPhone())) {
            return PhoneNumberUtils.formatNumber(info.getRequest().getPhone(), code);
        } else if (!TextUtils.isEmpty(info.getRequest().getEmail())) {
            return info.getRequest().getEmail();
        } else {
            return "";
        }
    }

    /**
     * Network failures get their own message; every other error, including the empty-zip
     * NoSuchElementException from the interactor, shows the generic API error.
     */
    private void showRegistrationError(final Throwable error) {
        if (formView != null) {
            formView.hideProgress();
            if (error instanceof NetworkException) {
                formView.showError(R.string.error_network);
            } else {
                formView.showError(R.string.error_api);
            }
            formView.setActionsEnabled(true);
            formView.setInputEnabled(true);
        }
    }

    /**
     * The code is saved on the interactor even with no view attached, so later formatting and
     * defaults use it.
     */
    private void onCountryCodeSelected(final String code) {
        interactor.saveCountryCode(code);
        if (formView != null) {
            formView.setCountryCode(code);
        }
    }

    /**
     * Runs with or without a view, so the interactor's type stays in step even while detached.
     */
    private void applyState(final ConfirmationState state) {
        this.state = state;

        if (state.type != null) {
            interactor.setConfirmationType(state.type);
        }

        if (formView != null) {
            // -1 is the unset marker from an empty state, so those view calls are skipped.
            if (state.titleRes != -1) {
                formView.setTitle(state.titleRes);
            }

            if (state.linkRes != -1) {
                formView.setHint(state.linkRes);
            }

            formView.setSwitchChecked(state.switchOn);

            if (state.type != null) {
                switch (state.type) {
                    case SMS:
                        formView.setEmailMode(false);
                        formView.setPhoneMode(true);
                        // Submit is recomputed from the last input of the newly active mode; e.g.
                        // switching back to SMS re-enables it if the earlier phone was valid.
                        formView.setSubmitEnabled(isValidPhone(phone));
                        break;
                    case EMAIL:
                        formView.setEmailMode(true);
                        formView.setPhoneMode(false);
                        formView.setSubmitEnabled(isValidEmail(email));
                        break;
                }
            }
        }
    }

    @Override
    public void saveState(final Bundle outState) {
        // Stored under a fixed key that restoreState reads; a null state is stored as null, and
        // restore then skips applyState.
        outState.putParcelable("RegConfirmationPresenter#state", state);
    }

    @Override
    public void restoreState(final Bundle savedState) {
        final ConfirmationState state =
            savedState.getParcelable("RegConfirmationPresenter#state");
        if (state != null) {
            applyState(state);
        }
    }

    /**
     * With a null default region only international numbers with a leading plus parse; a parse
     * failure or a null value counts as invalid.
     */
    private static boolean isValidPhone(final String phone) {
        if (phone == null) {
            return false;
        }
        try {
            final PhoneNumberUtil phoneUtils = PhoneNumberUtil.getInstance();
            return phoneUtils.isValidNumber(phoneUtils.parse(phone, null));
        } catch (NumberParseException e) {
            return false;
        }
    }

    private boolean isValidEmail(final String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Parcelable view state of the form: mode, title and link strings, and the switch; fields must
     * be read back in the order they are written.
     */
    private static class ConfirmationState implements Parcelable {
        public static final Parcelable.Creator<ConfirmationState> CREATOR =
            new Parcelable.Creator<ConfirmationState>() {
                @Override
                public ConfirmationState createFromParcel(final Parcel source) {
                    final ConfirmationState state = new ConfirmationState();
                    state.titleRes = source.readInt();
                    state.linkRes = source.readInt();
                    state.switchOn = source.readByte() != 0;
                    return state;
                }

                @Override
                public ConfirmationState[] newArray(final int size) {
                    return new ConfirmationState[size];
                }
            };

        /**
         * -1 marks a string as not set, which empty() keeps for both.
         */
        int titleRes = -1;
        int linkRes = -1;
        boolean switchOn;
        ProfileComponent.ConfirmationType type;

        static ConfirmationState forSms(final boolean switchOn) {
            final ConfirmationState state = new ConfirmationState();
            state.titleRes = R.string.auth_confirm_title_phone;
            state.linkRes = R.string.auth_confirm_get_via_email;
            state.switchOn = switchOn;
            state.type = ProfileComponent.ConfirmationType.SMS;
            return state;
        }

        static ConfirmationState forEmail(final boolean switchOn) {
            final ConfirmationState state = new ConfirmationState();
            state.titleRes = R.string.auth_confirm_title_email;
            state.linkRes = R.string.auth_confirm_get_via_sms;
            state.switchOn = switchOn;
            state.type = ProfileComponent.ConfirmationType.EMAIL;
            return state;
        }

        static ConfirmationState empty() {
            final ConfirmationState state = new ConfirmationState();
            state.switchOn = false;
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(titleRes);
            dest.writeInt(linkRes);
            dest.writeByte((byte) (switchOn ? 1 : 0));
        }
    }
}
