/*
 * Checks an edited profile by combining pending ProfileEditor changes with the stored
 * ProfileEntity: a key present in the changes overrides the stored value, even when the change is
 * empty. Name and contact checks look at the resulting value. Phone and email format checks run
 * only on a non-empty changed value and pass otherwise.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileEditor;

final class ProfileValidator {
    private final ProfileEntity profile;
    private final ProfileEditor editor;

    ProfileValidator(ProfileEntity profile, ProfileEditor editor) {
        this.profile = profile;
        this.editor = editor;
    }

    public boolean isNameValid() {
        JsonObject values = editor.getChanges();

        // For example, a firstName change of "" fails even when the stored name is filled, while
        // an absent key falls back to the stored name.
        if (values.has("firstName")) {
            if (TextUtils.isEmpty(values.get("firstName").getAsString())) {
                return false;
            }
        } else if (TextUtils.isEmpty(profile.getFirstName())) {
            return false;
        }

        if (values.has("lastName")) {
            if (TextUtils.isEmpty(values.get("lastName").getAsString())) {
                return false;
            }
        } else if (TextUtils.isEmpty(profile.getLastName())) {
            return false;
        }

        return true;
    }

    public boolean isContactValid() {
        JsonObject values = editor.getChanges();

        // Same override rule: a changed phone of "" counts as empty even when a phone is stored.
        boolean phoneEmpty = values.has("phone") ?
                TextUtils.isEmpty(values.get("phone").getAsString()) :
                TextUtils.isEmpty(profile.getPhone());

        boolean emailEmpty = values.has("email") ?
                TextUtils.isEmpty(values.get("email").getAsString()) :
                TextUtils.isEmpty(profile.getEmail());

        // At least one contact field must be set
        return !phoneEmpty || !emailEmpty;
    }

    public boolean isPhoneValid() {
        JsonObject values = editor.getChanges();

        // With a null default region, libphonenumber needs a number in international form with a
        // leading plus; a national-format number throws NumberParseException and the check returns
        // false.
        if (values.has("phone") && !TextUtils.isEmpty(values.get("phone").getAsString())) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                return phoneUtil.isValidNumber(phoneUtil.parse(values.get("phone").getAsString(), null));
            } catch (NumberParseException exception) {
                return false;
            }
        }

        return true;
    }

    public boolean isEmailValid() {
        JsonObject values = editor.getChanges();

        if (values.has("email") && !TextUtils.isEmpty(values.get("email").getAsString())) {
            // The whole string must match Android's email pattern; an unchanged stored email is
            // not checked again.
            return Patterns.EMAIL_ADDRESS.matcher(values.get("email").getAsString()).matches();
        }

        return true;
    }
}
