/*
 * Drives the profile photo editing flow. A tap checks the storage-read permission, then offers
 * camera, gallery or removal in a bottom sheet, or goes straight to the only available action.
 * Activity results return through onActivityResult under request codes 1000 (camera), 1001
 * (gallery) and 1002 (crop). A picked or captured image is checked and copied into the photos
 * folder on the io thread, then sent to a crop activity, and the crop result is uploaded through
 * the model. Temporary uris are kept in the model's PhotoEditorState, photoUri holds the photo
 * currently shown, and photoSubject publishes each new photo path.
 */
package com.allenex.eventicious.ui.profile.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.system.CropIntents;
import com.allenex.eventicious.system.GalleryIntents;
import com.allenex.eventicious.system.ImageSettings;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.utils.UriUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import ooo.shpyu.R;

/**
 * Photo editor presenter.
 */
final class PhotoEditorPresenter implements PhotoEditor.PhotoEditorPresenter {
    /**
     * MIME types accepted by isSupportedImage; any other type, including an unknown one, makes
     * prepareImage fail.
     */
    private static final String[] SUPPORTED_TYPES = new String[]{"image/jpeg", "image/png"};

    private final Context context;
    private final PhotoEditor.PhotoEditorDependencies model;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Emits the photo path on each change: the given url, an empty string when there is no photo,
     * or the path returned by an upload; a PublishRelay never errors or completes, and late
     * subscribers miss earlier values.
     */
    private final Relay<String> photoSubject = PublishRelay.create();

    @Nullable
    private PhotoEditor.PhotoEditorView view;
    /**
     * Uri of the photo currently shown; a non-null value is what adds the remove option to the
     * source dialog.
     */
    private Uri photoUri;

    PhotoEditorPresenter(Context context, PhotoEditor.PhotoEditorDependencies model) {
        this.model = model;
        this.context = context;
    }

    @Override public void attach(PhotoEditor.PhotoEditorView view) {
        this.view = view;
    }

    @Override public void detach() {
        this.view = null;
    }

    @Override public void setPhotoPath(@Nullable String photoUrl) {
        Uri photoUri;

        // A cropped uri still held in the state takes precedence: the view shows it and both
        // photoUri and the relay are left untouched.
        final Uri uri = model.getModel().getCroppedUri();
        if (uri != null) {
            if (view != null) {
                view.setPhoto(uri);
            }

            return;
        }

        model.getModel().clear();

        // Null and empty urls both mean no photo; the relay then gets an empty string, since
        // RxJava 2 streams do not carry null.
        if (!TextUtils.isEmpty(photoUrl)) {
            photoUri = Uri.parse(photoUrl);
            this.photoUri = photoUri;

            photoSubject.accept(photoUrl);
        } else {
            photoUri = null;
            this.photoUri = null;

            photoSubject.accept("");
        }

        if (view != null) {
            view.setPhoto(photoUri);
        }
    }

    @Override public Observable<String> photoChanges() {
        return photoSubject;
    }

    /**
     * Entry point for a photo tap: with READ_EXTERNAL_STORAGE already granted it opens the source
     * choice, otherwise it requests the permission under request code 1 and
     * onRequestPermissionsResult resumes the flow.
     */
    @Override public void dispose() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            showPhotoSourceDialog();
        } else {
            ActivityCompat.requestPermissions(AppServices.get(context).getActivity(),
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    public void pickFromGallery() {
        // Clearing the state first drops any stale camera uri, so prepareImage copies the picked
        // image instead of treating it as the camera file.
        model.getModel().clear();
        startActivityForResult(GalleryIntents.getGalleryIntent(), 1001);
    }

    public void takeCameraPhoto() {
        model.getModel().clear();

        // The photos folder is deleted and recreated so the camera writes into an empty folder; if
        // mkdirs fails, no intent is sent.
        final File photosDir = new File(context.getFilesDir(), "photos");
        FileUtils.deleteQuietly(photosDir);
        if (!photosDir.mkdirs()) {
            if (view != null) {
                Logger2.log("PhotoEditor", "Unable to create photos folder");
                view.showMessage(R.string.photo_editor_error_storage);
            }

            return;
        }

        final File photoFile = new File(photosDir, "photo.jpeg");
        final Uri photoUri =
                FileProvider.getUriForFile(context, "ooo.shpyu", photoFile);

        // Kept in the state because the camera result may carry no data uri; getCameraPhotoUri
        // falls back to this value, and prepareImage skips the copy when the result equals it.
        model.getModel().setPhotoUri(photoUri);

        startActivityForResult(
                ImageSettings.createCameraIntent(photoUri, model.getImageSettings()),
                1000);
    }

    public void removePhoto() {
        // Runs model.savePhoto() on the io scheduler; completion resets the state and the shown
        // photo to empty, and an error shows a network or a generic api message.
        disposables.add(model.savePhoto()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> clearPhoto(), error -> showRemoveError(error)));
    }

    private void clearPhoto() {
        model.getModel().clear();

        setPhotoPath(null);
    }

    private void showRemoveError(Throwable error) {
        if (view != null) {
            if (error instanceof NetworkException) {
                view.showMessage(R.string.error_network);
            } else {
                view.showMessage(R.string.error_api);
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only request code 1, the one dispose() uses, is handled; an empty grantResults array,
        // which Android returns when the request is interrupted, counts as a denial.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoSourceDialog();
            } else {
                if (view != null) {
                    view.showMessage(R.string.photo_editor_error_permission);
                }
            }
        }
    }

    private void showPhotoSourceDialog() {
        final boolean cameraAvailable = ImageSettings.isCameraAvailable(context);
        final boolean galleryAvailable = GalleryIntents.isGalleryAvailable(context);
        final boolean canRemove = photoUri != null;

        // With no action possible, a message is shown. When only one of camera or gallery exists
        // and there is no photo to remove, that action starts without a dialog. Example: camera
        // only and no photo gives cameraAvailable=true, galleryAvailable=false, canRemove=false,
        // so takeCameraPhoto runs directly.
        if (!cameraAvailable && !galleryAvailable && !canRemove) {
            if (view != null) {
                view.showMessage(R.string.photo_editor_error_no_actions);
            }

            return;
        }

        if (cameraAvailable && !galleryAvailable && !canRemove) {
            takeCameraPhoto();

            return;
        }

        if (galleryAvailable && !cameraAvailable && !canRemove) {
            pickFromGallery();

            return;
        }

        // Otherwise each available action becomes a sheet item, always in the order camera,
        // gallery, remove.
        final BottomSheetDialog.Builder builder = new BottomSheetDialog.Builder();

        if (cameraAvailable) {
            builder.addItem(PhotoEditor.PhotoSource.CAMERA.title, 0, this::takeCameraPhoto);
        }
        if (galleryAvailable) {
            builder.addItem(PhotoEditor.PhotoSource.GALLERY.title, 0, this::pickFromGallery);
        }
        if (canRemove) {
            builder.addItem(PhotoEditor.PhotoSource.REMOVE.title, 0, this::removePhoto);
        }

        if (view != null) {
            view.showPhotoSourceDialog(builder);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving whatever uris the state already holds.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1000:
                uploadPhoto(getCameraPhotoUri(data));
                break;

            case 1001:
                uploadPhoto(getGalleryUri(data));
                break;

            case 1002:
                final Uri uri = getCropResultUri(data);

                // The state is overwritten with the actual crop result, which may be null; a null
                // result clears the state and reports a crop error.
                model.getModel().setCroppedUri(uri);

                if (uri != null) {
                    // Evict the cached image for this uri
                    Picasso.get().invalidate(uri);

                    if (view != null) {
                        view.setPhoto(uri);
                    }

                    // The cropped image is shown before the upload finishes; if the upload fails,
                    // onUploadError puts back the previous photoUri.
                    sendPhoto(uri);
                } else {
                    model.getModel().clear();

                    if (view != null) {
                        view.showMessage(R.string.photo_editor_error_crop);
                    }
                }
                break;

            default:
                break;
        }
    }

    private Single<Uri> prepareImage(Uri uri) {
        // Null uris and MIME types outside SUPPORTED_TYPES are rejected before any file is
        // touched.
        final boolean taken = uri != null && isSupportedImage(uri);

        if (!taken) {
            return Single.error(new Exception("Image not supported"));
        }

        // A camera result equal to the stored camera uri is already in the photos folder, so it
        // passes through uncopied; any other uri is copied lazily when the Single is subscribed,
        // which uploadPhoto does on the io scheduler.
        if (Objects.equals(uri, model.getModel().getPhotoUri())) {
            return Single.just(uri);
        }

        return Single.fromCallable(
                () -> copyPhotoFile(uri)
        );
    }

    private Uri copyPhotoFile(Uri uri) throws Exception {
        final File file;

        // The copy target is the stored camera file when there is one, otherwise
        // photos/photo.jpeg, creating the folder if needed; either way, earlier contents are
        // overwritten.
        if (model.getModel().getPhotoUri() != null) {
            file = new File(model.getModel().getPhotoUri().getPath());
        } else {
            final File photosDir = new File(context.getFilesDir(), "photos");
            if (!photosDir.exists()) {
                if (!photosDir.mkdirs()) {
                    throw new IOException("Unable to create photos folder");
                }
            }

            file = new File(photosDir, "photo.jpeg");
        }

        // Content uris are streamed through the ContentResolver, and a null stream becomes
        // FileNotFoundException; file uris are copied only when they point outside the app's data
        // directory; any other scheme fails.
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            try (InputStream opened = context.getContentResolver().openInputStream(uri)) {
                if (opened == null) {
                    throw new FileNotFoundException();
                }

                FileUtils.copyInputStreamToFile(opened, file);
            }
        } else if (!Objects.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
            throw new Exception("Image not supported");
        } else {
            final File source = new File(uri.getPath());
            if (isInsideAppData(source)) {
                throw new Exception("Image not supported");
            }

            FileUtils.copyFile(source, file);
        }

        // Returns a content uri for the copy, built with the same authority string as the camera
        // and crop uris.
        return FileProvider.getUriForFile(context, "ooo.shpyu", file);
    }

    private boolean isInsideAppData(File file) throws IOException {
        // Both paths are made canonical so '..' segments and symbolic links resolve before the
        // prefix test, and the separator suffix stops a sibling folder from matching. Example:
        // with dataDir /data/data/app, /data/data/app/files/a.jpg matches but
        // /data/data/appx/a.jpg does not.
        final String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        final String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    private void uploadPhoto(Uri uri) {
        // Prepares the image on the io scheduler, then on the main thread either starts the crop
        // with the prepared uri or reports the failure.
        prepareImage(uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploaded -> {
                    startCrop(uploaded);
                }, error -> {
                    showCropError(error);
                });
    }

    private void startCrop(Uri uri) {
        // The crop output goes to photos/cropped_photo.jpeg; any earlier file there is deleted so
        // an old image is not taken for the new result.
        final File photosDir = new File(context.getFilesDir(), "photos");
        if (!photosDir.exists()) {
            if (!photosDir.mkdirs()) {
                Logger2.log("PhotoEditor", "Unable to create photos folder");
                model.getModel().clear();

                if (view != null) {
                    view.showMessage(R.string.photo_editor_error_storage);

                    return;
                }
            }
        }

        final File croppedFile = new File(photosDir, "cropped_photo.jpeg");

        FileUtils.deleteQuietly(croppedFile);

        final Uri croppedUri = FileProvider.getUriForFile(context,
                "ooo.shpyu", croppedFile);

        final Intent cropIntent = CropIntents.createCropIntent(uri, croppedUri,
                model.getCropSettings());

        // Stored before launch so getCropResultUri can fall back to it when the crop activity
        // returns no data uri.
        model.getModel().setCroppedUri(croppedUri);

        startActivityForResult(cropIntent, 1002);
    }

    private void showCropError(Throwable error) {
        Logger2.log("PhotoEditor", "Unable to crop photo", error);

        // Any failure while preparing the image clears both temporary uris, which ends the flow.
        model.getModel().clear();

        if (view != null) {
            view.showMessage(R.string.photo_editor_error_crop);
        }
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        // Launches through the activity from AppServices, so results reach that activity; the flow
        // continues only when onActivityResult is called with them.
        AppServices.get(context).getActivity().startActivityForResult(intent, requestCode);
    }

    private Uri getCameraPhotoUri(Intent data) {
        final boolean taken = data != null && data.getData() != null;
        if (taken) {
            return data.getData();
        }

        return model.getModel().getPhotoUri();
    }

    private Uri getGalleryUri(Intent data) {
        // Gallery results have no fallback: a missing data uri gives null, which prepareImage
        // rejects.
        return data != null ? data.getData() : null;
    }

    private Uri getCropResultUri(Intent data) {
        final boolean taken = data != null && data.getData() != null;
        if (taken) {
            return data.getData();
        }

        return model.getModel().getCroppedUri();
    }

    private boolean isSupportedImage(Uri uri) {
        // A null or unrecognised MIME type matches no entry, so the image is rejected.
        final String mimeType = UriUtils.getMimeType(context, uri);

        for (String item : SUPPORTED_TYPES) {
            if (item.equals(mimeType)) {
                return true;
            }
        }

        return false;
    }

    private void sendPhoto(Uri uri) {
        model.uploadImage(uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    onPhotoUploaded(path);
                }, error -> {
                    onUploadError(error);
                });
    }

    private void onPhotoUploaded(String path) {
        // The returned path becomes the current photo, the temporary uris are cleared and
        // subscribers get the new path; the view is not updated here because it already shows the
        // cropped image.
        photoUri = Uri.parse(path);

        model.getModel().clear();

        photoSubject.accept(path);
    }

    private void onUploadError(Throwable error) {
        // Clears the temporary uris, puts back the photo shown before the crop, and picks a
        // network or a generic api message by exception type.
        model.getModel().clear();

        if (view != null) {
            view.setPhoto(photoUri);

            if (error instanceof NetworkException) {
                view.showMessage(R.string.error_network);
            } else {
                view.showMessage(R.string.error_api);
            }
        }
    }
}
