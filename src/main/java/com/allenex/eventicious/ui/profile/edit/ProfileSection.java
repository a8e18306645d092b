/*
 * Editing section model: title and description resources, its fields, and a mutable completion
 * label that ProfileCompleteness sets and getSuffix returns for display as a ProfileCategory.
 */
package com.allenex.eventicious.ui.profile.edit;

import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

import java.util.List;

public final class ProfileSection implements ProfileCategory {
    private final int titleRes;
    private final int descriptionRes;
    private final List<ProfileField> fields;
    /**
     * Null means no suffix; ProfileCompleteness sets "+25%" on sections it finds incomplete.
     */
    private String completionLabel;

    ProfileSection(int descriptionRes, int titleRes, List<ProfileField> fields) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.fields = fields;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    List<ProfileField> getFields() {
        return fields;
    }

    public String getCompletionLabel() {
        return completionLabel;
    }

    public void setCompletionLabel(String completionLabel) {
        this.completionLabel = completionLabel;
    }

    /**
     * The icon is the first constructor argument.
     */
    @Override
    public int getIconRes() {
        return descriptionRes;
    }

    @Override
    public String getSuffix() {
        return completionLabel;
    }
}
