/*
 * Binds phone rows. It shows the label, add text and required state, formats the stored number,
 * and restores focus to the row the presenter marks as selected. Edits go back to the field and to
 * a shared relay of changed fields. Country-code events and true values from the edit text's
 * change stream are forwarded while bound. Those subscriptions live in the item and are cleared on
 * unbind, along with the view listeners. A row leaving the window while focused gives up focus,
 * selection and keyboard.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.rx.TextChanges;
import com.allenex.eventicious.ui.profile.edit.PhoneInputView;
import com.allenex.eventicious.ui.profile.edit.ProfileEditEvent;
import com.allenex.eventicious.ui.profile.edit.fields.LabeledField;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.views.EditText;
import com.allenex.eventicious.ui.profile.views.ProfileInputView;
import com.allenex.eventicious.utils.KeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ooo.shpyu.R;

final class PhoneFieldAdapter extends FieldAdapter<PhoneInputView, PhoneFieldAdapter.PhoneFieldItem> {
    /**
     * Shared with the owner; each phone edit pushes its field here after the field's text is
     * updated.
     */
    private final com.jakewharton.rxrelay2.Relay<ProfileField> fieldChanges;

    PhoneFieldAdapter(final com.jakewharton.rxrelay2.Relay<ProfileField> fieldChanges) {
        this.fieldChanges = fieldChanges;
    }

    @Override
    protected PhoneInputView createView(final ViewGroup parent) {
        return createPhoneView(parent);
    }

    protected PhoneInputView createPhoneView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return (PhoneInputView) inflater.inflate(R.layout.edit_profile_phone, parent, false);
    }

    @Override
    protected void bindView(final PhoneInputView layout, final PhoneFieldItem item) {
        final LabeledField field = item.field;

        // The relay replays the current required state at once, so the row starts correct.
        item.add(field.getRequiredChanges().subscribe((io.reactivex.functions.Consumer<Boolean>) layout::setRequired));

        layout.setLabel(field.getLabel());
        layout.setAddText(field.getAddText());

        final EditText editText = layout.getEditText();
        final ProfileEditAdapter presenter = getPresenter();

        final String phone = formatPhone(field.getText());

        // Only the selected row gets applyText, focus and a cursor at the end of its text, so
        // editing resumes after a rebind.
        if (presenter.isSelected(item)) {
            layout.applyText(phone, true);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        } else {
            layout.setText(phone);
        }

        // Listeners are replaced on every bind and set to null on unbind, so a recycled view stops
        // reporting to its old item.
        layout.setDrawableClickListener((v) -> onDrawableClick(presenter, editText, v));
        layout.setOnPhoneChangedListener((s) -> onPhoneChanged(item, field, s));

        item.add(
            presenter
                .events()
                .subscribe((io.reactivex.functions.Consumer<ProfileEditEvent>) layout::setCountryCode)
        );

        // Only true values pass the filter, and each makes this item the presenter's selected
        // item.
        item.add(
            TextChanges.changes(editText)
                .filter((io.reactivex.functions.Predicate<Boolean>) PhoneFieldAdapter::isTrue)
                .map(b -> emitItem(item, b))
                .subscribe((io.reactivex.functions.Consumer<PhoneFieldItem>) presenter::setSelectedItem)
        );
    }

    private static void onDrawableClick(
        final ProfileEditAdapter presenter,
        final EditText editText,
        final View v
    ) {
        presenter.onReady();
        editText.requestFocus();
    }

    private void onPhoneChanged(
        final PhoneFieldItem item,
        final LabeledField field,
        final String s
    ) {
        // The field text is updated before the relay fires, so relay listeners read the new
        // number.
        item.field.updateText(s);
        fieldChanges.accept(field);
    }

    private static boolean isTrue(final Boolean bool) {
        return bool;
    }

    @Override
    protected void unbindView(final PhoneInputView layout, final PhoneFieldItem item) {
        super.unbindView(layout, item);

        // Disposes the required-state, country-code and selection subscriptions added in bindView.
        item.clear();
        layout.setOnPhoneChangedListener(null);
        layout.setDrawableClickListener(null);
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        unbindHolder((FieldViewHolder<PhoneInputView, PhoneFieldItem>) holder);
    }

    public void unbindHolder(final FieldViewHolder<PhoneInputView, PhoneFieldItem> holder) {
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

    private String formatPhone(final String phone) {
        if (phone == null || phone.isEmpty()) {
            return phone;
        }

        // Matches an optional plus followed by exactly eleven digits, each possibly preceded by
        // spaces, dashes, dots or brackets, across the whole text.
        final Pattern pattern = Pattern.compile("((\\+)?)([\\s-.()]*\\d){11}");

        final Matcher matcher = pattern.matcher(phone);

        if (matcher.matches()) {
            final String result = matcher.group();

            // For example, "8 (916) 123-45-67" matches and becomes "+7 (916) 123-45-67", and a
            // leading 7 gets "+7" the same way. Text starting with a plus or another digit, or
            // text that doesn't match, is returned unchanged.
            if (result.startsWith("7") || result.startsWith("8")) {
                return "+7" + result.substring(1, result.length());
            }
        }

        return phone;
    }

    /**
     * The Boolean is dropped; only the item is passed on.
     */
    private static PhoneFieldItem emitItem(final PhoneFieldItem item, final Boolean hasFocus) {
        return item;
    }

    static final class PhoneFieldItem extends FieldItem {
        public PhoneFieldItem(final ProfileField field) {
            super((LabeledField) field);
        }
    }
}
