/*
 * Marks one field as required exactly when every field in a list has null or empty text, so the
 * group needs at least one filled value.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.text.TextUtils;

import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

import java.util.List;

final class EmptyStateUpdater implements Action {
    private final ProfileField field;
    private final List<ProfileField> fields;

    EmptyStateUpdater(final ProfileField field, final List<ProfileField> fields) {
        this.field = field;
        this.fields = fields;
    }

    @Override
    public void run() {
        boolean isEmpty = true;
        for (final ProfileField field : fields) {
            if (!TextUtils.isEmpty(field.getText())) {
                isEmpty = false;
                break;
            }
        }
        // An empty list leaves isEmpty true, so the field becomes required.
        this.field.setRequired(isEmpty);
    }
}
