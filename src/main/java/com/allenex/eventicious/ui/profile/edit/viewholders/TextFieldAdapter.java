/*
 * Binds the plain labeled text rows. It copies the field's label, hint, add text, icon, filters
 * and required state into a ProfileInputView, picks the keyboard action and line mode, and wires
 * edits back to the field. Read-only fields are rendered as HTML off the main thread, and the box
 * is filled and enabled only when the result arrives; other fields are filled at once. Every text
 * change pushes the field into a shared relay, and true values from the edit text's change stream
 * make the item the selected one.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.allenex.eventicious.services.html.HtmlRenderer;
import com.allenex.eventicious.services.html.HtmlStyles;
import com.allenex.eventicious.ui.common.rx.TextChanges;
import com.allenex.eventicious.ui.profile.edit.fields.LabeledField;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.views.EditText;
import com.allenex.eventicious.ui.profile.views.ProfileInputView;
import com.allenex.eventicious.utils.KeyboardUtils;

final class TextFieldAdapter extends FieldAdapter<ProfileInputView, TextFieldAdapter.TextFieldItem> {
    /**
     * Receives the field on every text change of a bound row, not only on a done action.
     */
    private final com.jakewharton.rxrelay2.Relay<ProfileField> doneRelay;
    private final HtmlRenderer textSource;

    TextFieldAdapter(
        final com.jakewharton.rxrelay2.Relay<ProfileField> doneRelay,
        final HtmlRenderer textSource
    ) {
        this.doneRelay = doneRelay;
        this.textSource = textSource;
    }

    @Override
    protected ProfileInputView createView(final ViewGroup parent) {
        return createFieldView(parent);
    }

    protected ProfileInputView createFieldView(final ViewGroup parent) {
        return new ProfileInputView(parent.getContext());
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        bindHolder((FieldViewHolder<ProfileInputView, TextFieldItem>) holder);
    }

    public void bindHolder(
        final FieldViewHolder<ProfileInputView, TextFieldItem> holder
    ) {
        super.onViewAttachedToWindow(holder);

        final TextFieldAdapter adapter = this;

        // Set on attach and cleared on detach, so only rows in the window react to the done
        // action.
        holder.getView().setDoneActionListener(() -> adapter.onDoneAction());
    }

    private void onDoneAction() {
        getPresenter().onStop();
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        unbindHolder((FieldViewHolder<ProfileInputView, TextFieldItem>) holder);
    }

    public void unbindHolder(final FieldViewHolder<ProfileInputView, TextFieldItem> holder) {
        super.onViewDetachedFromWindow(holder);

        final ProfileInputView inputView = holder.getView();
        inputView.setDoneActionListener(null);
        // Only a focused view clears the selection and hides the keyboard; an unfocused row
        // leaving the window changes nothing.
        if (inputView.isFocused()) {
            inputView.clearFocus();

            getPresenter().setSelectedItem(null);
            KeyboardUtils.hideKeyboard(inputView);
        }
    }

    @Override
    protected void bindView(final ProfileInputView view, final TextFieldItem item) {
        final LabeledField field = item.field;

        view.setLabel(field.getLabel());
        view.setLabelAlwaysVisible(field.isLabelAlwaysVisible());
        view.setAddText(field.getAddText());
        view.setHint(field.getHint());
        // The last field gets Done and every other field gets Next, so the keyboard steps through
        // the list.
        view.setImeAction(getPresenter().isLastFieldItem(item) ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);

        final EditText editText = view.getEditText();

        // Email and social keys get a single-line email keyboard, the three long-text keys wrap
        // freely, and every other key is single-line. Each bind sets these again because views are
        // reused.
        switch (field.getKey()) {
            case "email":
            case "linkedIn":
            case "facebook":
            case "twitter":
            case "vk":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setSingleLine(true);
                editText.setLines(1);
                break;
            case "skills":
            case "interests":
            case "description":
                editText.setSingleLine(false);
                break;
            default:
                editText.setSingleLine(true);
                editText.setLines(1);
        }

        final ProfileEditAdapter presenter = getPresenter();
        final boolean shouldFocus = presenter.isSelected(item);

        // The box stays disabled until the rendered text arrives, so nothing can be typed before
        // it is overwritten.
        if (field.isReadOnly()) {
            editText.setEnabled(false);
            final TextFieldAdapter adapter = this;

            // Held in the item, so an unbind before rendering finishes disposes it and the late
            // result never reaches the reused view.
            item.add(textSource
                .render(field.getText(), new HtmlStyles(editText))
                .map(CharSequence::toString)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> adapter.updateReadOnlyText(view, item, field, editText, shouldFocus, s))
            );
        } else {
            view.setText(field.getText());
            // The same watcher that unbindView removes; it trims each edit and stores it in the
            // field.
            view.addTextWatcher(item.watcher);

            // emitField ignores the new text and passes only the field to the relay.
            item.add(
                new TextChangeObservable(view)
                    .map(t -> emitField(field, t))
                    .subscribe((io.reactivex.functions.Consumer<? super LabeledField>) doneRelay)
            );

            // Restores focus to the selected row after a rebind.
            if (shouldFocus) {
                view.requestInputFocus();
            }
        }

        view.setIcon(field.getIcon());

        // Replays the current required state immediately.
        item.add(field.getRequiredChanges().subscribe((io.reactivex.functions.Consumer<Boolean>) view::setRequired));
        // Only true values pass the filter, and each makes this item the presenter's selected
        // item.
        item.add(
            TextChanges.changes(editText)
                .filter((io.reactivex.functions.Predicate<Boolean>) TextFieldAdapter::isTrue)
                .map(b -> emitItem(item, b))
                .subscribe((io.reactivex.functions.Consumer<TextFieldItem>) presenter::setSelectedItem)
        );

        view.setFilters(field.getFilters());
    }

    private void updateReadOnlyText(
        final ProfileInputView view,
        final TextFieldItem item,
        final LabeledField field,
        final EditText editText,
        final boolean shouldFocus,
        final String s
    ) {
        view.setText(s);
        // The watcher and relay are hooked up only after the rendered text is set, so setting it
        // does not reach the field or the relay as an edit.
        view.addTextWatcher(item.watcher);

        item.add(
            new TextChangeObservable(view)
                .map(f -> emitFieldText(field, f))
                .subscribe((io.reactivex.functions.Consumer<? super LabeledField>) doneRelay)
        );

        editText.setEnabled(true);

        if (shouldFocus) {
            view.requestInputFocus();
        }
    }

    private static boolean isTrue(final Boolean bool) {
        return bool;
    }

    @Override
    protected void unbindView(final ProfileInputView view, final TextFieldItem item) {
        super.unbindView(view, item);

        item.clear();
        // Removing the watcher keeps a recycled view from writing into this item's field.
        view.removeTextWatcher(item.watcher);
    }

    private static LabeledField emitField(final LabeledField field, final String s) {
        return field;
    }

    private static LabeledField emitFieldText(final LabeledField field, final String s) {
        return field;
    }

    private static TextFieldItem emitItem(final TextFieldItem item, final Boolean hasFocus) {
        return item;
    }

    static final class TextFieldItem extends FieldItem {
        TextFieldItem(final ProfileField field) {
            super((LabeledField) field);
        }
    }
}
