/*
 * Shows a boolean profile field as a SwitchCompat inflated from a layout. On bind, the label comes
 * from the field's value and the checked state from parsing its text. User toggles are written
 * back as "true" or "false" text, and the field's value-change stream sets whether the switch is
 * enabled. On unbind, the listener is removed and that subscription is disposed.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brarotix.adapter.AdapterItem;
import com.allenex.eventicious.ui.common.adapter.Disposables;
import com.allenex.eventicious.ui.profile.edit.fields.BooleanField;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

import ooo.shpyu.R;

final class SwitchItemDelegate extends FieldAdapter {
    @Override
    public Class<SwitchItem> getItemClass() {
        return SwitchItem.class;
    }

    @Override
    protected void bindView(View view, AdapterItem item) {
        bindSwitch((SwitchCompat) view, (SwitchItem) item);
    }

    @Override
    protected void unbindView(View view, AdapterItem item) {
        unbindSwitch((SwitchCompat) view, (SwitchItem) item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return createSwitchView(parent);
    }

    protected SwitchCompat createSwitchView(ViewGroup parent) {
        return (SwitchCompat) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_profile_switch, parent, false);
    }

    protected void bindSwitch(SwitchCompat view, SwitchItem item) {
        BooleanField field = item.item;
        view.setText(field.getValue());
        // parseBoolean is true only for "true", ignoring case; null or any other text leaves the
        // switch unchecked.
        view.setChecked(Boolean.parseBoolean(field.getText()));
        // The listener is set after setChecked, so the initial state is not written back into the
        // field.
        view.setOnCheckedChangeListener((b, checked) -> onSwitchChanged(item, b, checked));

        item.add(field.getValueChanges().subscribe(view::setEnabled));
    }

    private static void onSwitchChanged(SwitchItem item, CompoundButton b, boolean checked) {
        item.item.updateText(Boolean.toString(checked));
    }

    protected void unbindSwitch(SwitchCompat view, SwitchItem item) {
        super.unbindView(view, item);
        // Clearing the listener before the view is reused stops a later setChecked on it from
        // writing into this item's field.
        view.setOnCheckedChangeListener(null);
        item.clear();
    }

    final static class SwitchItem extends Disposables {
        final BooleanField item;

        public SwitchItem(ProfileField field) {
            // Throws ClassCastException if the field is not a BooleanField.
            this.item = (BooleanField) field;
        }
    }
}
