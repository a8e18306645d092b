/*
 * Pushes every edit into the field through updateText, trimmed, so typing " a " stores "a" and
 * notifies the editor.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.text.Editable;

import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

final class FieldTextWatcher extends SimpleTextWatcher {
    private final ProfileField field;

    FieldTextWatcher(final ProfileField field) {
        this.field = field;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        field.updateText(s.toString().trim());
    }
}
