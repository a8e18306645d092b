/*
 * Keeps a labeled text field's four resource ids in the base field's SparseIntArray under fixed
 * slot keys and reads each back through its own getter. Text, flags and filters go straight to
 * ProfileField.
 */
package com.allenex.eventicious.ui.profile.edit.fields;

import android.text.InputFilter;
import android.util.SparseIntArray;

/**
 * A text field with a label, a hint, the text of its add button and an icon, all resource ids
 * (0 for none).
 */
public final class LabeledField extends ProfileField {
    /**
     * Slot keys within the values array. Each getter must read the key its value was put under.
     */
    private static final int LABEL = 1;
    private static final int HINT = 2;
    private static final int ADD_TEXT = 3;
    private static final int ICON = 4;

    LabeledField(
        final ProfileEditor editor,
        final int type,
        final String key,
        final int flags,
        final int label,
        final int hint,
        final int addText,
        final int icon,
        final String text,
        final InputFilter[] filters
    ) {
        super(editor, type, key, createValues(label, hint, addText, icon), flags, text, filters);
    }

    /**
     * All four slots are always put, so a field without a hint or icon stores 0.
     * SparseIntArray.get also gives 0 for an absent key.
     */
    private static SparseIntArray createValues(final int label, final int hint, final int addText, final int icon) {
        final SparseIntArray values = new SparseIntArray();
        values.put(LABEL, label);
        values.put(HINT, hint);
        values.put(ADD_TEXT, addText);
        values.put(ICON, icon);
        return values;
    }

    public int getLabel() {
        return getValues().get(LABEL);
    }

    public int getHint() {
        return getValues().get(HINT);
    }

    public int getAddText() {
        return getValues().get(ADD_TEXT);
    }

    public int getIcon() {
        return getValues().get(ICON);
    }
}
