/*
 * Turns the profile input row into a phone entry: a controller ties together the text field, the
 * country-code label and the flag image, formats applied text, and reports number changes to one
 * optional listener. A click listener can be attached to the overlay placed over the country code.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.widget.PhoneInputController;
import com.allenex.eventicious.ui.common.widget.PhoneInputController.PhoneChangeListener;
import com.allenex.eventicious.ui.profile.views.ProfileInputView;

import ooo.shpyu.R;

public class PhoneInputView extends ProfileInputView {

    private final View codeOverlay;

    private final PhoneInputController phoneInput;

    private PhoneChangeListener phoneChangeListener;

    @SuppressWarnings("unused")
    private String phoneNumber;

    {
        // Java runs this initializer after ProfileInputView's constructor returns, so these ids
        // must already exist in the hierarchy that constructor builds.
        codeOverlay = findViewById(R.id.edit_profile_input_phone_code_overlay);
        phoneInput = new PhoneInputController(
                (EditText) findViewById(R.id.edit_profile_input),
                (TextView) findViewById(R.id.edit_profile_input_phone_code),
                (ImageView) findViewById(R.id.edit_profile_input_phone_country_image));

        // Changes reported before setOnPhoneChangedListener is called are dropped by the null
        // check in notifyPhoneChanged.
        phoneInput.setListener(this::notifyPhoneChanged);
    }

    public PhoneInputView(Context context) {
        this(context, null);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyPhoneChanged(String number) {
        if (phoneChangeListener != null) {
            phoneChangeListener.onPhoneChanged(number);
        }
    }

    @Override
    public boolean isTextBlank() {
        // Blankness is decided by the controller's phone value rather than by the raw text of the
        // field.
        return phoneInput.isPhoneBlank();
    }

    public void setCountryCode(ProfileEditEvent code) {
        phoneInput.setCountry(code);
    }

    @Override
    public void applyText(String text, boolean shouldEscape) {
        super.applyText(text, shouldEscape);
        phoneNumber = text;
        // Formatting runs after the superclass has applied the text, so the formatted version is
        // what stays in the field.
        phoneInput.formatPhoneText(text);
        // When focused, the cursor moves to the end so typing continues after the formatted text.
        if (hasFocus()) {
           getEditText().setSelection(getEditText().getText().length());
        }
    }

    public void setDrawableClickListener(View.OnClickListener listener) {
        // The listener goes to the overlay view, not to a compound drawable of the text field.
        codeOverlay.setOnClickListener(listener);
    }

    public void setOnPhoneChangedListener(PhoneChangeListener listener) {
        phoneChangeListener = listener;
    }
}
