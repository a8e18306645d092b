package com.allenex.eventicious.ui.attendees.details.options;

import com.allenex.eventicious.ui.common.options.OptionsItem;

import ooo.shpyu.R;

/**
 * Options in the contact menu.
 */
public enum ContactOption implements OptionsItem {

    ADD(R.string.attendee_add),
    BLOCK(R.string.attendee_block);

    private final int title;

    ContactOption(int title) {
        this.title = title;
    }

    @Override
    public int getTitle() {
        return title;
    }

    @Override
    public int getId() {
        // Ids are ordinals, so reordering the constants changes the ids that onOptionSelected
        // compares.
        return ordinal();
    }
}
