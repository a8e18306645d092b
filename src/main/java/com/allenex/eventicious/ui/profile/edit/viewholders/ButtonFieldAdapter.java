/*
 * Shows a section field as a button. Each row inflates the button layout, and binding sets its
 * text from the section's title resource. The item casts its field to SectionField in its
 * constructor, so a field of another class throws ClassCastException when the item is built, not
 * at bind time.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;
import com.allenex.eventicious.ui.profile.edit.fields.SectionField;

import ooo.shpyu.R;

abstract class ButtonFieldAdapter extends FieldAdapter<TextView, ButtonFieldAdapter.ButtonFieldItem>
    implements com.brarotix.adapter.listener.OnItemClickListener<ButtonFieldAdapter.ButtonFieldItem> {

    @Override
    protected TextView createView(final ViewGroup parent) {
        return createButton(parent);
    }

    @Override
    protected void bindView(final TextView view, final ButtonFieldAdapter.ButtonFieldItem item) {
        bindButton(view, item);
    }

    protected TextView createButton(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, so the RecyclerView rather than the inflater adds the
        // view to its parent.
        final TextView button = (TextView) inflater.inflate(R.layout.edit_profile_button, parent, false);

        return button;
    }

    protected void bindButton(final TextView button, final ButtonFieldAdapter.ButtonFieldItem item) {
        button.setText(item.field.getTitleRes());
    }

    static final class ButtonFieldItem implements com.brarotix.adapter.AdapterItem {
        final SectionField field;

        ButtonFieldItem(final ProfileField field) {
            this.field = (SectionField) field;
        }
    }
}
