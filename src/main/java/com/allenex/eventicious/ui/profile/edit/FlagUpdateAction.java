/*
 * Field rule that sets a boolean field to whether a profile field's text is non-empty: typing any
 * text turns the flag on, and clearing the text turns it off.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.text.TextUtils;

import com.allenex.eventicious.ui.profile.edit.fields.BooleanField;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

final class FlagUpdateAction implements Action {
    private final ProfileField profileField;
    private final BooleanField booleanField;

    FlagUpdateAction(ProfileField field, BooleanField phoneCountry) {
        this.profileField = field;
        this.booleanField = phoneCountry;
    }

    @Override
    public void run() {
        booleanField.setValue(!TextUtils.isEmpty(profileField.getText()));
    }
}
