/*
 * Flow services factory that gives the edit-profile key one PhotoEditorState under a fixed name.
 * The state is created on first bind and dropped on teardown, and it is saved to and restored from
 * a Bundle so it survives recreation.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.os.Bundle;

import com.allenex.eventicious.ui.common.transition.StateSaver;
import com.allenex.eventicious.ui.profile.photo.PhotoEditorState;

import flow.Services;
import flow.ServicesFactory;

public final class ProfileEditService extends ServicesFactory implements StateSaver {
    private PhotoEditorState photoEditorState;

    @Override
    public void bindServices(Services.Binder binder) {
        if (binder.getKey() instanceof EditProfileKey) {
            // Reuses an existing state, so binding again keeps ongoing photo edits.
            if (photoEditorState == null) {
                photoEditorState = new PhotoEditorState();
            }

            binder.bind("edit-profile-service:photo-editor", photoEditorState);
        }
    }

    @Override
    public void tearDownServices(Services state) {
        if (state.getKey() instanceof EditProfileKey) {
            photoEditorState = null;
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putParcelable("edit-profile-service:photo-editor", photoEditorState);
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Gives null if nothing was saved; the next bind then creates a fresh state.
        photoEditorState = bundle.getParcelable("edit-profile-service:photo-editor");
    }
}
