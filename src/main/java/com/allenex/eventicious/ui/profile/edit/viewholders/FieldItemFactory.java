/*
 * Wraps each profile field in the list item that matches its type code, and each category in a
 * header item. The codes pair with FieldFactory's: 1 labeled text, 2 phone, 3 switch, 4 photo, 5
 * section button.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import com.allenex.eventicious.ui.profile.edit.ProfileCategory;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

import java.util.Locale;

public final class FieldItemFactory {
    public com.brarotix.adapter.AdapterItem createFieldItem(final ProfileField field) {
        switch (field.getType()) {
            case 4:
                return new PhotoItemDelegate.PhotoItem(field);
            case 1:
                return new TextFieldAdapter.TextFieldItem(field);
            case 3:
                return new SwitchItemDelegate.SwitchItem(field);
            case 5:
                return new ButtonFieldAdapter.ButtonFieldItem(field);
            case 2:
                return new PhoneFieldAdapter.PhoneFieldItem(field);
            default:
                // Any other code, such as 6, fails here when the item is created rather than later
                // when the list binds.
                throw new UnsupportedOperationException(String.format(
                    Locale.US,
                    "Unknown field type: %d",
                    field.getType()
                ));
        }
    }

    public com.brarotix.adapter.AdapterItem createCategoryItem(final ProfileCategory category) {
        return new CategoryAdapter.CategoryItem(category);
    }
}
