package com.allenex.eventicious.ui.profile.edit.fields;

import android.util.SparseIntArray;

/**
 * A field that only holds text, such as the photo url.
 */
final class TextField extends ProfileField {

    TextField(final ProfileEditor editor, final int type, final String key, final int flags, final String text) {
        super(editor, type, key, new SparseIntArray(), flags, text);
    }
}
