/*
 * List item for a labeled field that holds its disposables and a single text watcher tied to that
 * field, so adding and removing the watcher uses the same instance.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import com.allenex.eventicious.ui.common.adapter.Disposables;
import com.allenex.eventicious.ui.profile.edit.fields.LabeledField;

abstract class FieldItem extends Disposables implements com.brarotix.adapter.AdapterItem {
    final LabeledField field;
    final FieldTextWatcher watcher;

    FieldItem(final LabeledField field) {
        this.field = field;
        this.watcher = new FieldTextWatcher(field);
    }
}
