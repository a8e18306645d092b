/*
 * Keeps the caret pinned to the end of the text when selection is switched off through a styled
 * attribute. Otherwise it behaves as a plain AppCompatEditText.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.allenex.eventicious.AttrStyles;

import ooo.shpyu.R;

/**
 * Allows to control the text selection ability.
 */
public final class EditText extends AppCompatEditText {

    /**
     * Flag which indicates if selection is enabled.
     */
    private final boolean selectionAllowed;

    public EditText(final Context context) {
        this(context, null);
    }

    public EditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public EditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, AttrStyles.Styleable.EditText, defStyleAttr, 0
        );

        // Attribute at index 0. Selection stays allowed unless the attribute is set to false.
        selectionAllowed = a.getBoolean(0, true);

        a.recycle();
    }

    @Override
    public void onSelectionChanged(final int selStart, final int selEnd) {
        if (!selectionAllowed) {
            final CharSequence text = getText();

            // Any selection that is not collapsed at the end is replaced. With text "abc" and a
            // tap at offset 1, setSelection(3, 3) runs, which calls this method again with (3, 3),
            // and that nested call passes through to super.
            if (text != null && (selStart != text.length() || selEnd != text.length())) {
                setSelection(text.length(), text.length());
                return;
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }
}
