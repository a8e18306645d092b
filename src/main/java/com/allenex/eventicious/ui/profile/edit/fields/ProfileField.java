/*
 * Base state of one editable profile entry: a type code chosen by the factory, a key, a bit mask
 * of display flags, an int array of values for subclasses, optional input filters and the current
 * text. The constructor asks the editor for the starting text by key. updateText writes the new
 * text and then notifies the editor, so edits from the UI go through it rather than setText.
 * Required state lives in a relay that replays its latest value to each new subscriber.
 */
package com.allenex.eventicious.ui.profile.edit.fields;

import android.text.InputFilter;
import android.util.SparseIntArray;

public abstract class ProfileField {
    private final int type;
    private final ProfileEditor editor;
    private final int flags;
    private final String key;
    private final com.jakewharton.rxrelay2.Relay<Boolean> requiredRelay;
    private final SparseIntArray values;
    private final InputFilter[] filters;

    /**
     * The only mutable member, changed by setText inside the package or by updateText.
     */
    private String text;

    ProfileField(
        final ProfileEditor editor,
        final int type,
        final String key,
        final SparseIntArray values,
        final int flags,
        final String text
    ) {
        this(editor, type, key, values, flags, text, null);
    }

    ProfileField(
        final ProfileEditor editor,
        final int type,
        final String key,
        final SparseIntArray values,
        final int flags,
        final String text,
        final InputFilter[] filters
    ) {
        this.type = type;
        this.editor = editor;
        this.flags = flags;
        this.key = key;
        this.values = values;
        // The editor decides the starting text from the key and the passed text.
        this.text = editor.resolveText(key, text);
        this.filters = filters;
        // flag 1 marks the field as required
        this.requiredRelay = com.jakewharton.rxrelay2.BehaviorRelay.createDefault((flags & 1) == 1);
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    void setText(final String text) {
        this.text = text;
    }

    public void updateText(final String text) {
        setText(text);
        editor.onFieldChanged(this);
    }

    protected SparseIntArray getValues() {
        return values;
    }

    public io.reactivex.Observable<Boolean> getRequiredChanges() {
        return requiredRelay;
    }

    public void setRequired(final boolean required) {
        requiredRelay.accept(required);
    }

    public String getKey() {
        return key;
    }

    public InputFilter[] getFilters() {
        return filters;
    }

    public boolean isMultiLine() {
        // Each check tests one bit. Flags 11 (1|2|8) read as required, multi-line and read-only,
        // but not label-always-visible.
        return (flags & 2) == 2;
    }

    public boolean isLabelAlwaysVisible() {
        return (flags & 4) == 4;
    }

    public boolean isReadOnly() {
        return (flags & 8) == 8;
    }
}
