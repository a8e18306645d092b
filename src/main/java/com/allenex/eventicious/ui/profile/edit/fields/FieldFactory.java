/*
 * Builds the profile fields for one editor and fixes each kind's type code, which FieldItemFactory
 * maps to a list row: 1 for labeled text, 2 for phone, 3 for switch, 4 for TextField (shown as a
 * photo row) and 5 for section. The simple and filtered builders funnel through createLimitedField
 * into createFieldInternal, and the flagged builder calls it directly. Each passes 0 or null for
 * any label, icon or filter it doesn't take. Flag bits follow ProfileField: 1 required, 2
 * multi-line, 4 label always visible, 8 read-only.
 */
package com.allenex.eventicious.ui.profile.edit.fields;

import android.text.InputFilter;

import ooo.shpyu.R;

public final class FieldFactory {
    private final ProfileEditor editor;

    public FieldFactory(final ProfileEditor editor) {
        this.editor = editor;
    }

    public ProfileField createTextField(final String key, final String text) {
        return new TextField(editor, 4, key, 2, text);
    }

    public ProfileField createLimitedField(
        final String key,
        final int labelText,
        final int hintText,
        final int addText,
        final String text,
        final InputFilter[] filters,
        final int... flags
    ) {
        return createFieldInternal(key, labelText, hintText, addText, 0, text, filters, flags);
    }

    public ProfileField createSimpleField(
        final String key,
        final int hintText,
        final int addText,
        final String text,
        final int... flags
    ) {
        // Label 0 and null filters are passed on unchanged to createFieldInternal.
        return createLimitedField(key, 0, hintText, addText, text, null, flags);
    }

    public ProfileField createFilteredField(
        final String key,
        final int hintText,
        final int addText,
        final String text,
        final InputFilter[] filters,
        final int... flags
    ) {
        return createLimitedField(key, 0, hintText, addText, text, filters, flags);
    }

    public ProfileField createFlaggedField(
        final String key,
        final int hintText,
        final int addText,
        final int addIcon,
        final String text,
        final int... flags
    ) {
        return createFieldInternal(key, 0, hintText, addText, addIcon, text, null, flags);
    }

    private ProfileField createFieldInternal(
        final String key,
        final int labelText,
        final int hintText,
        final int addText,
        final int addIcon,
        final String text,
        final InputFilter[] filters,
        final int... flags
    ) {
        // Flags are ORed onto 2, so every field built here is multi-line and no caller can clear
        // that bit. With no flags passed the result is 2, and passing 1 and 8 gives 11: required,
        // multi-line and read-only.
        int resolvedFlags = 2; // default is multi-line
        for (final int flag : flags) {
            resolvedFlags = resolvedFlags | flag;
        }

        return new LabeledField(
            editor,
            1,
            key,
            resolvedFlags,
            hintText,
            labelText,
            addText,
            addIcon,
            text,
            filters
        );
    }

    public ProfileField createSectionField(
        final int title,
        final String key
    ) {
        return new SectionField(editor, 5, key, 0, title);
    }

    public BooleanField createBooleanField(
        final String key,
        final int title,
        final boolean enabled
    ) {
        // Flags are 0, so a switch field starts not required, and enabled becomes its initial
        // checked text.
        return new BooleanField(editor, 3, key, title, 0, enabled);
    }

    public ProfileField createPhoneField(final String key, final String text) {
        // Phone fields use flags 3, required plus multi-line. They have hint profile_phone, label
        // 0, icon 0 and no filters, following the argument order used in createFieldInternal.
        return new LabeledField(
            editor,
            2,
            key,
            3,
            R.string.profile_phone,
            0,
            R.string.profile_phone_add,
            0,
            text,
            null
        );
    }
}
