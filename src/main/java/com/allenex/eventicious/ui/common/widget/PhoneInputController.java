/*
 * Binds a phone number field to a chosen country, together with its calling-code prefix label, its
 * flag image and a stream of "+code" strings. setCountry is the entry point: it swaps in a text
 * watcher for the new country, clears a number that belongs to another region, updates the label,
 * relay and flag, and reformats the existing text. Once layout settles it also shows the keyboard
 * if the field is focused. Text edits reach the listener set by setListener through that watcher,
 * and a blank field is reported as an empty string.
 */
package com.allenex.eventicious.ui.common.widget;

import android.text.TextUtils;
import android.view.View;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.services.icons.IconLoader;
import com.allenex.eventicious.ui.profile.edit.ProfileEditEvent;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.Observable;

import java.util.Objects;

public class PhoneInputController {

    /**
     * A behavior relay, so a new subscriber to getPhoneChanges first gets the latest code.
     */
    private final Relay<String> phoneRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final android.widget.EditText phoneField;
    private final android.widget.TextView countryLabel;
    private final android.widget.ImageView flagView;
    private PhoneTextWatcher textWatcher;
    private PhoneChangeListener changeListener;
    private ProfileEditEvent phoneValue;

    public PhoneInputController(android.widget.EditText phoneField, android.widget.TextView countryLabel, android.widget.ImageView flagView) {
        this.phoneField = phoneField;
        this.countryLabel = countryLabel;
        this.flagView = flagView;
    }

    public void setCountry(ProfileEditEvent phone) {
        phoneValue = phone;
        // Removing the old watcher first keeps only one watcher reacting to edits.
        if (textWatcher != null) phoneField.removeTextChangedListener(textWatcher);
        textWatcher = new PhoneTextWatcher(phone != null ? phone.toString() : null) {
            @Override
            protected void onPhoneTextChanged(String code) {
                if (changeListener != null) {
                    changeListener.onPhoneChanged(isPhoneBlank() ? "" : code);
                }
            }
        };
        phoneField.addTextChangedListener(textWatcher);

        String previousValue = phoneField.getText().toString().trim();
        // Parsed without a default region, so only input in international form yields a region;
        // any other text is left untouched.
        Phonenumber.PhoneNumber number = parsePhoneNumber(previousValue, null);
        String number2 = number != null ? PhoneNumberUtil.getInstance().getRegionCodeForNumber(number) : null;
        if (number2 != null && !Objects.equals(number2, phoneValue.toString())) {
            phoneField.setText("");
            previousValue = "";
        }

        phoneField.setSelection(phoneField.length());
        countryLabel.setText(textWatcher.getPrefix());

        if (phone != null) {
            // Emits the calling code of the region, for example "+44" for "GB".
            phoneRelay.accept("+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(phone.toString()));
        } else {
            phoneRelay.accept("");
        }

        flagView.setImageResource(IconLoader.getIconRes(flagView.getContext(), phone != null ? phone.toString() : null));
        if (!phoneValue.isValid()) {
            // Setting the same text again runs the watchers over it.
            phoneField.setText(phoneField.getText());
        } else {
            // If the field was cleared above, previousValue is empty, parsing returns null and the
            // field stays empty.
            formatPhoneText(previousValue);
        }
        phoneField.setSelection(phoneField.getText().length());

        phoneField.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                // Removed on its first call, so it acts once per setCountry call.
                phoneField.removeOnLayoutChangeListener(this);
                if (view.isFocused()) {
                    KeyboardUtils.showKeyboard(phoneField.findFocus());
                }
            }
        });
    }

    public boolean isPhoneBlank() {
        String currentValue = phoneField.getText().toString().trim();
        // && binds tighter than ||: the field counts as blank when its text equals the watcher
        // prefix, or when it is empty whether or not a watcher exists.
        return textWatcher != null && Objects.equals(currentValue, textWatcher.getPrefix())
                || currentValue.isEmpty();
    }

    public void formatPhoneText(String previousValue) {
        Phonenumber.PhoneNumber phoneNumber = parsePhoneNumber(previousValue, phoneValue != null ? phoneValue.toString() : null);
        if (phoneNumber != null) {
            // Keeps only the national significant number, dropping the calling code and any
            // spacing or punctuation.
            phoneField.setText(String.valueOf(phoneNumber.getNationalNumber()));
        } else {
            phoneField.setText("");
        }
    }

    private static Phonenumber.PhoneNumber parsePhoneNumber(String phone, String defaultRegion) {
        if (TextUtils.isEmpty(phone)) return null;
        try {
            return PhoneNumberUtil.getInstance().parse(phone, defaultRegion);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public void setListener(PhoneChangeListener listener) {
        changeListener = listener;
    }

    @FunctionalInterface
    public interface PhoneChangeListener {
        void onPhoneChanged(String countryPhoneNumber);
    }

    public Observable<String> getPhoneChanges() {
        return phoneRelay;
    }
}
