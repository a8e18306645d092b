/*
 * A vertical form row that switches between an "add" button and a labelled text field. The
 * constructor inflates a base layout plus a swappable inner layout, reads styled attributes, and
 * wires click, focus and editor-action listeners. Clicking the add button or the container,
 * focusing the field, or loading non-blank text calls showEditor; losing focus while empty,
 * clearing focus while empty, or loading blank text calls showAddButton. Both flip the
 * ViewSwitcher, toggle the field and label, and recolor through updateColors, which paints a
 * required row red while it shows the add button. Only the field's text goes into saved state.
 */
package com.allenex.eventicious.ui.profile.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.widget.compat.TintLinearLayout;
import com.allenex.eventicious.utils.KeyboardUtils;

import ooo.shpyu.R;

public class ProfileInputView extends TintLinearLayout {
    /**
     * Shared zero-length array given to the field when setFilters receives null, so the field is
     * left with no input filters.
     */
    private static final InputFilter[] EMPTY_FILTERS = {};

    private final ImageView iconView;

    private final TextView addButton;

    private final TextView hintView;

    private final ViewSwitcher switcher;

    private final TextView labelView;

    private final EditText editText;

    private final View layoutView;

    private OnDoneListener doneListener;

    /**
     * When true, hiding the input leaves the label visible.
     */
    private boolean labelAlwaysVisible;

    /**
     * Makes updateColors paint the label and add button red while the add button is showing.
     */
    private boolean required;

    /**
     * True only for the duration of the synchronous requestFocus call in requestInputFocus.
     */
    private boolean focusRequested;

    public ProfileInputView(Context context) {
        this(context, null);
    }

    public ProfileInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.InputView);
        // Attributes are read by index in the InputView styleable; a resource id of 0 means the
        // attribute was not set, and each block below skips it in that case.
        final int addText = attributes.getResourceId(6, 0);
        final int label = attributes.getResourceId(3, 0);
        final int text = attributes.getResourceId(8, 0);
        final int hint = attributes.getResourceId(4, 0);
        final Drawable drawable = attributes.getDrawable(2);
        // Integer.MAX_VALUE is the default for an absent attribute, and the check below applies
        // setMaxLines only when a real value was given.
        final int lines = attributes.getInt(0, Integer.MAX_VALUE);
        final String digits = attributes.getString(1);
        final int layoutResId = attributes.getResourceId(7, R.layout.v_edit_profile_input_layout);
        attributes.recycle();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOrientation(LinearLayout.VERTICAL);
        // Children get focus only when this layout does not take it itself; showEditor and
        // showAddButton change this mode for a moment and then put it back.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.v_edit_profile_input, this);

        final ViewStub viewStub = findViewById(R.id.edit_profile_input_layout);
        // The stub's layout comes from the attribute, falling back to v_edit_profile_input_layout,
        // and must be set before inflate is called.
        viewStub.setLayoutResource(layoutResId);
        layoutView = viewStub.inflate();

        addButton = findViewById(R.id.edit_profile_input_add);

        labelView = findViewById(R.id.edit_profile_input_label);
        editText = findViewById(R.id.edit_profile_input);
        switcher = findViewById(R.id.edit_profile_input_switcher);
        hintView = findViewById(R.id.edit_profile_input_hint);
        iconView = findViewById(R.id.edit_profile_input_icon);

        // Plain focus listener: gaining focus opens the editor and moves the cursor to the end of
        // the text.
        editText.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChanged(v, hasFocus));

        if (addText != 0) {
            addButton.setText(addText);
        }

        if (label != 0) {
            labelView.setText(label);
        }

        if (text != 0) {
            editText.setText(text);
        }

        // A non-empty digits string replaces the key listener, so only those characters can be
        // typed.
        if (!TextUtils.isEmpty(digits)) {
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }

        // A hint id of 0 hides the hint view.
        setHint(hint);

        if (drawable != null) {
            editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        if (lines < Integer.MAX_VALUE) {
            editText.setMaxLines(lines);
        }

        final OnClickListener clickListener = v -> onAddClicked(v);
        addButton.setOnClickListener(clickListener);
        // The add button and the whole container share one listener that opens the editor, focuses
        // the field and shows the keyboard.
        findViewById(R.id.edit_profile_input_container).setOnClickListener(clickListener);

        // Second focus listener, registered through RecyclerViewEvents: losing focus with zero
        // characters falls back to the add button, any other change shows the editor.
        RecyclerViewEvents.addOnFocusChangeListener(editText, (v, hasFocus) -> onEditFocusChange(v, hasFocus));
        editText.setOnEditorActionListener((textView, i, keyEvent) -> onEditorAction(textView, i, keyEvent));
    }

    private void onEditFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            showEditor();
            editText.setSelection(editText.getText().length());
        }
    }

    private void onAddClicked(View v) {
        showEditor();
        editText.requestFocusFromTouch();
        KeyboardUtils.showKeyboard(editText);
    }

    private void onEditFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && editText.length() <= 0) {
            showAddButton();
        } else {
            showEditor();
        }
    }

    /**
     * Consumes only IME_ACTION_DONE and only when a listener is set; every other action returns
     * false so the default handling still runs.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (doneListener != null && actionId == EditorInfo.IME_ACTION_DONE) {
            doneListener.onDone();
            return true;
        }

        return false;
    }

    @Override
    public boolean isFocused() {
        // Counts the row as focused while its inner field holds focus, since focus normally sits
        // on the field rather than on this layout.
        return super.isFocused() || editText.isFocused();
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
        // Checks raw length rather than isTextBlank, so whitespace-only text keeps the editor
        // visible.
        if (editText.length() == 0) {
            showAddButton();
        }
        super.clearFocus();
    }

    public void requestInputFocus() {
        // The flag is reset as soon as requestFocus returns, so isFocusRequested is true only for
        // code running inside that call, such as the focus listeners.
        focusRequested = true;
        requestFocus();
        focusRequested = false;
    }

    public boolean isFocusRequested() {
        return focusRequested;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Reached when focus is handed down to the children; the editor is shown first so the
        // field is visible when it takes focus.
        showEditor();
        editText.setSelection(editText.getText().length());
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public void setIcon(int icon) {
        // findViewById returns null when the inflated layouts contain no icon view; in that case
        // the call does nothing.
        if (iconView != null) {
            if (icon != 0) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(icon);
            } else {
                iconView.setVisibility(GONE);
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setAddText(int add) {
        addButton.setText(add);
    }

    public void setLabel(int label) {
        if (label != 0) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(label);
        } else {
            labelView.setVisibility(GONE);
        }
    }

    public void setText(int text) {
        // An id of 0 becomes null text, which leads to the add button being shown.
        setText(text != 0 ? getResources().getString(text) : null);
    }

    public void setText(String text) {
        applyText(text, false);
    }

    /**
     * With show true the editor and field are shown even for empty text; with show false the field
     * is shown only when the trimmed text is non-empty, so "  " shows the add button and hides the
     * field.
     */
    public void applyText(String text, boolean show) {
        editText.setText(text);
        if (show) {
            showEditor();
            setTextVisible(true);
        } else {
            if (!isTextBlank()) {
                showEditor();
            } else {
                showAddButton();
            }
            setTextVisible(!isTextBlank());
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Trims first, so whitespace-only text counts as blank.
     */
    public boolean isTextBlank() {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void removeTextWatcher(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public void setFilters(InputFilter[] filters) {
        if (filters != null) {
            editText.setFilters(filters);
        } else {
            editText.setFilters(EMPTY_FILTERS);
        }
    }

    public void setHint(int hint) {
        if (hint != 0) {
            hintView.setVisibility(VISIBLE);
            hintView.setText(hint);
        } else {
            hintView.setVisibility(GONE);
        }
    }

    public void setDrawableColor(int color) {
        com.brarotix.progresstint.TextViewTint.applyCompoundTintList(editText, ColorStateList.valueOf(color));
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Runs after the children have restored their own state, so the check sees the restored
        // text.
        super.dispatchRestoreInstanceState(container);
        if (!isTextBlank()) {
            showEditor();
        }
    }

    public void setRequired(boolean required) {
        this.required = required;

        updateColors();
    }

    protected void showEditor() {
        // Acts only while the add button is the current view, so repeated calls from the click and
        // focus listeners switch just once.
        if (switcher.getCurrentView() == addButton) {
            final int descendantFocusability = getDescendantFocusability();
            // Blocks focus change events
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            switcher.showNext();

            setTextVisible(true);
            // updateColors runs after the switch because it reads the current view to decide
            // whether to paint red.
            updateColors();

            // Restore original focus mode
            setDescendantFocusability(descendantFocusability);
        }
    }

    protected void showAddButton() {
        // Mirror of showEditor: acts only while the field side is the current view.
        if (switcher.getCurrentView() != addButton) {
            final int descendantFocusability = getDescendantFocusability();
            // Blocks focus change events
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            switcher.showPrevious();

            setTextVisible(false);
            updateColors();

            // Restore original focus mode
            setDescendantFocusability(descendantFocusability);
        }
    }

    private void updateColors() {
        // Example: a required row showing the add button gets a red label and button; once the
        // editor shows, the label turns blue_grey and the button lightish_blue.
        final boolean error = switcher.getCurrentView() == addButton && required;
        labelView.setTextColor(ContextCompat.getColor(getContext(), error ? R.color.red : R.color.blue_grey));
        addButton.setTextColor(ContextCompat.getColor(getContext(), error ? R.color.red : R.color.lightish_blue));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the text is stored; on restore it goes through setText, which also picks between
        // the editor and the add button.
        ss.text = getText();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; the text is applied first, then the
        // wrapped super state is passed up.
        SavedState ss = (SavedState) state;
        setText(ss.text);
        super.onRestoreInstanceState(ss.getSuperState());
    }

    /**
     * Parcelable holder adding the field text to the base view state; writeToParcel and the Parcel
     * constructor must keep the same order, super fields first, then the text.
     */
    private static class SavedState extends BaseSavedState {
        String text;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            this.text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setDoneActionListener(OnDoneListener listener) {
        this.doneListener = listener;
    }

    private void setTextVisible(boolean visible) {
        // The add button and the input are opposites: showing the text hides the button.
        addButton.setVisibility(visible ? GONE : VISIBLE);
        setInputVisible(visible);
    }

    protected void setInputVisible(boolean visible) {
        // The label follows the input when it is shown; when the input is hidden the label stays
        // only if labelAlwaysVisible is set.
        RecyclerViewEvents.setVisibility(editText, visible ? VISIBLE : GONE);
        if (visible) {
            labelView.setVisibility(VISIBLE);
        } else if (!labelAlwaysVisible) {
            labelView.setVisibility(GONE);
        }
    }

    public void setLabelAlwaysVisible(boolean labelAlwaysVisible) {
        this.labelAlwaysVisible = labelAlwaysVisible;
    }

    public void setImeAction(int action) {
        // Takes EditorInfo IME option values; IME_ACTION_DONE is the one that reaches the
        // OnDoneListener.
        editText.setImeOptions(action);
    }

    public interface OnDoneListener {
        void onDone();
    }
}
