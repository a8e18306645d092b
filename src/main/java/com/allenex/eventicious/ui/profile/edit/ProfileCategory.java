package com.allenex.eventicious.ui.profile.edit;

/**
 * A heading of the profile editor's list: icon, title and an optional suffix shown after it.
 */
public interface ProfileCategory {
    int getIconRes();

    int getTitleRes();

    /**
     * Null when the heading has no suffix.
     */
    String getSuffix();
}
