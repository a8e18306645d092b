/*
 * Wraps a PhotoEditorPresenter and forwards view attachment, the photo path, the change stream,
 * activity results and permission results to it. The constructor looks up the editor state from a
 * Flow service and checks it with Preconditions. It then pairs that state with dependencies taken
 * from the app component. The nested interfaces set the contracts: the view shows a source picker,
 * messages and the photo; the presenter handles lifecycle and results; the dependencies supply the
 * model, upload, compression and crop settings, and saving. PhotoSource lists the picker choices.
 */
package com.allenex.eventicious.ui.profile.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allenex.eventicious.App;
import com.allenex.eventicious.system.CropIntents;
import com.allenex.eventicious.system.ImageSettings;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.allenex.eventicious.util.Preconditions;

import flow.Flow;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import ooo.shpyu.R;

public class PhotoEditor implements ActivityResults.ActivityCallbacks, ActivityResults.PermissionResultHandler {
    private final PhotoEditorPresenter presenter;

    public PhotoEditor(Context context) {
        App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final PhotoEditorState model = Flow.getService("edit-profile-service:photo-editor", context);
        Preconditions.checkNotNull("PhotoEditorServiceModel is not bound to PhotoEditor. " +
                "Please fix `EditProfileUiService`", model);
        // The qualified name picks the top-level PhotoEditorPresenter class in this package,
        // because inside this file the simple name resolves to the nested interface; the field's
        // type implies that class implements it.
        presenter = new com.allenex.eventicious.ui.profile.photo.PhotoEditorPresenter(context,
                new PhotoEditorDependenciesImpl(appComponent, model));
    }

    public PhotoEditorPresenter getPresenter() {
        return presenter;
    }

    /**
     * Each attach should be matched by detach; the list delegate attaches on bind and detaches on
     * unbind.
     */
    public void attach(PhotoEditorView view) {
        presenter.attach(view);
    }

    public void detach() {
        presenter.detach();
    }

    public void setPhotoPath(String path) {
        presenter.setPhotoPath(path);
    }

    public Observable<String> observePhotoChanges() {
        return presenter.photoChanges();
    }

    /**
     * The host must route its activity results here for the presenter to receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public interface PhotoEditorView {
        void showPhotoSourceDialog(BottomSheetDialog.Builder builder);

        void showMessage(int messageId);

        void setPhoto(Uri uri);
    }

    public interface PhotoEditorPresenter {
        void detach();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void attach(PhotoEditorView view);

        void setPhotoPath(String path);

        Observable<String> photoChanges();

        void dispose();
    }

    public interface PhotoEditorDependencies {
        PhotoEditorState getModel();

        Single<String> uploadImage(Uri uri);

        ImageSettings.CompressSettings getImageSettings();

        CropIntents.CropOptions getCropSettings();

        Completable savePhoto();
    }

    enum PhotoSource {
        CAMERA(R.string.photo_editor_take_photo),
        GALLERY(R.string.photo_editor_choose_photo),
        REMOVE(R.string.photo_editor_remove_photo);

        /**
         * String resource id for the option's title.
         */
        final int title;

        PhotoSource(int title) {
            this.title = title;
        }
    }
}
