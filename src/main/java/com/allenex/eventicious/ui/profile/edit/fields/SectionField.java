package com.allenex.eventicious.ui.profile.edit.fields;

import android.util.SparseIntArray;

/**
 * A button row of the profile form; its key names the action and its title is a string resource.
 */
public final class SectionField extends ProfileField {
    private static final int TITLE = 1;

    SectionField(final ProfileEditor editor, final int type, final String key, final int flags, final int title) {
        super(editor, type, key, createValues(title), flags, null);
    }

    private static SparseIntArray createValues(final int title) {
        final SparseIntArray values = new SparseIntArray();
        values.put(TITLE, title);
        return values;
    }

    public int getTitleRes() {
        return getValues().get(TITLE);
    }
}
