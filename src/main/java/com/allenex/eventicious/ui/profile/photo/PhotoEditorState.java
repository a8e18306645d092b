/*
 * Holds the two temporary uris of an edit in progress, the camera or copy target and the crop
 * output, and writes them to a Parcel so the pending edit can be saved and restored.
 */
package com.allenex.eventicious.ui.profile.photo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class PhotoEditorState implements Parcelable {
    public static final Parcelable.Creator<PhotoEditorState> CREATOR =
            new Parcelable.Creator<PhotoEditorState>() {
                @Override public PhotoEditorState createFromParcel(Parcel source) {
                    PhotoEditorState state = new PhotoEditorState();
                    // Fields are read in the same order writeToParcel writes them, photo uri
                    // first; changing only one of the two orders would swap the values.
                    state.setPhotoUri(source.readParcelable(getClass().getClassLoader()));
                    state.setCroppedUri(source.readParcelable(getClass().getClassLoader()));
                    return state;
                }

                @Override public PhotoEditorState[] newArray(int size) {
                    return new PhotoEditorState[size];
                }
            };

    private Uri photoUri;
    private Uri croppedUri;

    Uri getPhotoUri() {
        return photoUri;
    }

    void setPhotoUri(Uri value) {
        photoUri = value;
    }

    Uri getCroppedUri() {
        return croppedUri;
    }

    void setCroppedUri(Uri value) {
        croppedUri = value;
    }

    /**
     * The presenter calls this when a flow ends or restarts, so neither uri carries into the next
     * edit.
     */
    void clear() {
        photoUri = null;
        croppedUri = null;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(photoUri, flags);
        dest.writeParcelable(croppedUri, flags);
    }
}
