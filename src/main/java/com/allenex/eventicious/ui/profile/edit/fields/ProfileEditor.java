package com.allenex.eventicious.ui.profile.edit.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The changes made in the profile form, keyed by field key. A field shows its changed value over
 * the stored one, and the changes are what the save sends to the server.
 */
public final class ProfileEditor {
    private final JsonObject changes;

    public ProfileEditor() {
        this(new JsonObject());
    }

    public ProfileEditor(JsonObject changes) {
        this.changes = changes;
    }

    /**
     * True while the form holds no changes, so there is nothing to save.
     */
    public boolean isEditing() {
        return changes.size() == 0;
    }

    public JsonObject getChanges() {
        return changes;
    }

    /**
     * The changed fields as they are sent to the server.
     */
    public JsonObject getFields() {
        return changes;
    }

    /**
     * The changed value of the key if there is one, else the stored text.
     */
    String resolveText(String key, String text) {
        if (!changes.has(key)) {
            return text;
        }

        final JsonElement value = changes.get(key);
        return value.isJsonNull() ? null : value.getAsString();
    }

    void onFieldChanged(ProfileField field) {
        if (field instanceof BooleanField) {
            changes.addProperty(field.getKey(), Boolean.parseBoolean(field.getText()));
        } else {
            changes.addProperty(field.getKey(), field.getText());
        }
    }
}
