/*
 * Lets page script ask for one image from the camera or gallery, uploads it, and reports back
 * through the listener using the callback ids the script passed in. sendImage moves to the main
 * thread, and showSourceChooser then either picks the only source or offers both. The launch
 * methods store the request in pendingRequest before starting the external activity. The host must
 * forward activity results to onActivityResult, which checks the returned Uri and starts the
 * upload in handleResult. copyToFile stages content in the js-image-picker folder under the files
 * dir, the same folder launchCamera uses, and a new request replaces the one tracked before it.
 */
package com.allenex.eventicious.ui.web.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.FileUploadService;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.system.GalleryIntents;
import com.allenex.eventicious.system.ImageSettings;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.utils.UriUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

/**
 * Image selector provided to web.
 */
public final class JsImagePicker implements JsBridge {

    /**
     * Only these two exact MIME strings pass isSupportedImage; any other type, including an
     * unknown (null) one, is rejected before upload.
     */
    private static final String[] mimeTypes = { "image/jpeg", "image/png" };
    private final Context context;
    private final WebCallbacks listener;
    /**
     * Main-looper handler, so dialogs and activity launches run on the UI thread; release clears
     * whatever it still has queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FileUploadService apiClient;

    /**
     * Single slot shared by the launch methods, onActivityResult and the upload callbacks. Null
     * means no picker result is awaited, and a later request overwrites an earlier one.
     */
    private PickRequest pendingRequest;

    public JsImagePicker(final Context context, final WebCallbacks listener) {
        this.context = context;
        this.listener = listener;
        this.apiClient = App.getApp(context).getAppComponent().getApiClient().getFileUploadService();
    }

    @Override
    public String getName() {
        return "JsImagePicker";
    }

    @Override
    public void release() {
        // Drops only posts that have not run yet; an upload already subscribed in handleResult is
        // not cancelled here.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @JavascriptInterface
    public void sendImage(final String sessionId, final String successId, final String cancelId, final String errorId) {
        mainHandler.post(() -> showSourceChooser(sessionId, successId, cancelId, errorId));
    }

    private void showSourceChooser(final String sessionId, final String successId, final String cancelId, final String errorId) {
        // Camera is added before gallery, so the dialog lists them in that order and the "which"
        // index in onActionChosen maps straight back into this list.
        final List<Action> actions = new ArrayList<>(3);

        if (ImageSettings.isAvailable(context)) {
            actions.add(Action.CAMERA);
        }

        if (GalleryIntents.isGalleryAvailable(context)) {
            actions.add(Action.GALLERY);
        }

        final PickRequest request = new PickRequest(sessionId, successId, cancelId, errorId);

        // With no source the page gets error_no_app at once, and with exactly one the chooser is
        // skipped. A dialog is shown only when both sources exist.
        if (actions.isEmpty()) {
            listener.notifyError(errorId, "error_no_app");
        } else if (actions.size() == 1) {
            dispatch(actions.get(0), request);
        } else {
            final CharSequence[] items = new CharSequence[actions.size()];

            for (int i = 0; i < actions.size(); i++) {
                items[i] = context.getString(actions.get(i).title);
            }

            // Choosing an item dispatches, the negative button reports cancel, and back or an
            // outside touch reaches the cancel listener. The dismiss() after a choice does not
            // fire onCancel, so no extra cancel is sent.
            new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> onActionChosen(actions, request, dialog, which))
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> onCancelled(cancelId, dialog, which))
                .setOnCancelListener((DialogInterface.OnCancelListener) dialog -> onDismissed(cancelId, dialog))
                .show();
        }
    }

    private void onActionChosen(final List<Action> actions,
                                final PickRequest request,
                                final DialogInterface dialog,
                                final int which) {
        dispatch(actions.get(which), request);
        dialog.dismiss();
    }

    private void onCancelled(final String cancelId, final DialogInterface dialog, final int which) {
        listener.notifyCancel(cancelId);
    }

    private void onDismissed(final String cancelId, final DialogInterface dialog) {
        listener.notifyCancel(cancelId);
    }

    /**
     * Action has only CAMERA and GALLERY, so the default branch is a fallback that answers with
     * cancel.
     */
    private void dispatch(final Action action, final PickRequest request) {
        switch (action) {
            case CAMERA:
                launchCamera(request);
                break;

            case GALLERY:
                launchGallery(request);
                break;

            default:
                listener.notifyCancel(request.cancelId);
                break;
        }
    }

    private void launchCamera(final PickRequest request) {
        // Deleting and recreating the folder gives the camera an empty directory. If mkdirs fails,
        // the request ends with error_fs and no activity is started.
        final File localPath = new File(context.getFilesDir(), "js-image-picker");

        FileUtils.deleteQuietly(localPath);
        if (!localPath.mkdirs()) {
            listener.notifyError(request.errorId, "error_fs");
            return;
        }

        // The camera app writes to this content Uri from FileProvider with authority "ooo.shpyu".
        // The Uri is kept on the request because the camera result may carry no data Intent.
        final Uri output = FileProvider.getUriForFile(context, "ooo.shpyu", new File(localPath, "image-camera.jpeg"));
        final ImageSettings.CompressSettings compressSettings = new ImageSettings.CompressSettings();

        compressSettings.quality = 1;
        compressSettings.format = Bitmap.CompressFormat.JPEG;

        request.outputUri = output;

        try {
            // pendingRequest is set before the launch so the result can be matched to it; on
            // ActivityNotFoundException it is cleared again and error_no_app is reported. Request
            // code 2000 marks the camera and 2001 the gallery.
            pendingRequest = request;
            AppServices
                .get(context)
                .getActivity()
                .startActivityForResult(ImageSettings.createIntent(output, compressSettings), 2000);
        } catch (final ActivityNotFoundException e) {
            listener.notifyError(request.errorId, "error_no_app");
            pendingRequest = null;
        }
    }

    private void launchGallery(final PickRequest request) {
        try {
            pendingRequest = request;
            AppServices.get(context).getActivity().startActivityForResult(GalleryIntents.getGalleryIntent(), 2001);
        } catch (final ActivityNotFoundException e) {
            listener.notifyError(request.errorId, "error_no_app");
            pendingRequest = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for other request codes, or results arriving when nothing is pending, are
        // ignored, so this can be called for every activity result.
        if (pendingRequest == null) {
            return;
        }

        if (requestCode == 2000 || requestCode == 2001) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case 2000:
                            // For the camera, a Uri in the returned Intent wins, otherwise the
                            // output Uri set in launchCamera is used. For the gallery, a missing
                            // Intent or Uri becomes null, which handleResult reports as
                            // error_external.
                            handleResult(data != null && data.getData() != null ? data.getData() : pendingRequest.outputUri);
                            break;
                        case 2001:
                            handleResult(data != null ? data.getData() : null);
                            break;
                        default:
                            // no-op
                    }
                    break;

                // Cancel and every result code other than OK clear the slot here; on OK,
                // handleResult or the upload callbacks clear it instead.
                case Activity.RESULT_CANCELED:
                    listener.notifyCancel(pendingRequest.cancelId);
                    pendingRequest = null;
                    break;

                default:
                    listener.notifyError(pendingRequest.errorId, "error_external");
                    pendingRequest = null;
                    break;
            }
        }
    }

    @SuppressLint("CheckResult")
    private void handleResult(final Uri uri) {
        // A local copy is kept so the upload callbacks report to this request even if
        // pendingRequest is replaced meanwhile.
        final PickRequest request = pendingRequest;

        if (request == null) {
            return;
        }

        if (uri == null) {
            listener.notifyError(request.errorId, "error_external");
            pendingRequest = null;
            return;
        }

        // The MIME check runs on the main thread before any copy, so unsupported types never reach
        // copyToFile or the server.
        if (!isSupportedImage(uri)) {
            listener.notifyError(request.errorId, "error_image_format_not_supported");
            pendingRequest = null;
            return;
        }

        // Copy and upload run on the io scheduler and the callbacks on the main thread. The
        // request stays in pendingRequest until onSuccess or onError clears it.
        uploadImage(request.sessionId, uri)
            .map(WebCallbacks.UploadResult::new)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> onSuccess(request, result), error -> onError(request, error));
    }

    private void onSuccess(final PickRequest request, final WebCallbacks.UploadResult result) {
        listener.notifySuccess(request.successId, result);
        // Cleared only if no newer request has taken the slot meanwhile, so a later pick is not
        // lost.
        if (pendingRequest == request) {
            pendingRequest = null;
        }
    }

    private void onError(final PickRequest request, final Throwable error) {
        // ApiException and NetworkException are tested before IOException, so a subclass of both
        // gets the specific code. The server code is appended, e.g. 404 gives error_server_404.
        // The IllegalArgumentException from copyToFile falls through to error_external.
        if (error instanceof ApiException) {
            listener.notifyError(request.errorId, ("error_server_" + ((ApiException)error).getCode()));
        } else if (error instanceof NetworkException) {
            listener.notifyError(request.errorId, "error_network");
        } else if (error instanceof UnsupportedOperationException) {
            listener.notifyError(request.errorId, "error_image_format_not_supported");
        } else if (error instanceof IOException) {
            listener.notifyError(request.errorId, "error_fs");
        } else {
            listener.notifyError(request.errorId, "error_external");
        }

        if (pendingRequest == request) {
            pendingRequest = null;
        }
    }

    private Single<String> uploadImage(final String sessionId, final Uri uri) {
        // copyToFile runs lazily inside fromCallable on subscription, so its exceptions become
        // Single errors handled by onError.
        return Single
            .fromCallable(() -> copyToFile(uri))
            .flatMap(file -> upload(sessionId, file));
    }

    private File copyToFile(final Uri uri) throws IOException {
        // file Uris are used in place after getCanonicalFile resolves "..", links and relative
        // parts, so isInsideAppData compares real locations. Files in the app data directory
        // outside the picker folder are refused with FileNotFoundException, which onError reports
        // as error_fs.
        if (Objects.equals("file", uri.getScheme())) {
            if (TextUtils.isEmpty(uri.getPath())) {
                throw new IllegalArgumentException("Path cannot be empty") ;
            }

            final File file = new File(uri.getPath()).getCanonicalFile();

            if (isInsideAppData(file)) {
                throw new FileNotFoundException("File is not accessible");
            }

            return file;
        } else if (Objects.equals("content", uri.getScheme())) {
            // content Uris are copied to js-image-picker/image.jpeg, overwriting any earlier copy.
            // Unlike launchCamera, the folder is only created when missing, so its existing files
            // stay.
            final File localPath = new File(context.getFilesDir(), "js-image-picker");

            if (!localPath.exists() && !localPath.mkdirs()) {
                throw new IOException("Unable to create photos folder");
            }

            final File newFile = new File(localPath, "image.jpeg");

            try (final InputStream in = context.getContentResolver().openInputStream(uri)) {
                // openInputStream may return null, and that is turned into FileNotFoundException,
                // which onError maps to error_fs.
                if (in == null) {
                    throw new FileNotFoundException();
                }

                FileUtils.copyInputStreamToFile(in, newFile);
            }

            return newFile;
        } else {
            // Any other scheme, or none, ends here, and onError reports
            // error_image_format_not_supported.
            throw new UnsupportedOperationException();
        }
    }

    private boolean isInsideAppData(final File file) throws IOException {
        // The picker folder is exempt, so a camera file in it passes even though it lies inside
        // the app data directory.
        final File pickerDir = new File(context.getFilesDir(), "js-image-picker").getCanonicalFile();

        if (isWithin(file, pickerDir)) {
            return false;
        }

        // Both the application data dir and the parent of the files dir are checked, each in
        // canonical form, as they may resolve to different paths.
        return isWithin(file, new File(context.getApplicationInfo().dataDir).getCanonicalFile())
            || isWithin(file, context.getFilesDir().getParentFile().getCanonicalFile());
    }

    private static boolean isWithin(final File file, final File dir) {
        final String dirPath = dir.getPath();
        final String filePath = file.getPath();

        // A separator is appended before the prefix test so sibling names do not match. With dir
        // /data/app, both /data/app and /data/app/x count as within, but /data/appx does not.
        return filePath.equals(dirPath) || filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * The raw SingleSource lets the flatMap in uploadImage take whatever uploadFile returns as the
     * Single's String, which handleResult wraps in UploadResult.
     */
    private SingleSource upload(final String sessionId, final File image) {
        return apiClient.uploadFile(sessionId, image);
    }

    private boolean isSupportedImage(final Uri uri) {
        final String mimeType = UriUtils.getMimeType(context, uri);

        for (String mimeType1 : JsImagePicker.mimeTypes) {
            if (mimeType1.equals(mimeType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each entry carries the string resource shown as its label in the chooser dialog.
     */
    private enum Action {
        CAMERA(R.string.photo_editor_take_photo),
        GALLERY(R.string.photo_editor_choose_photo);

        public final int title;

        Action(final int titleResId) {
            this.title = titleResId;
        }
    }

    /**
     * Model class to hold data between multiple activity calls.
     */
    private static class PickRequest {

        final String sessionId;
        final String successId;
        final String cancelId;
        final String errorId;
        /**
         * Set only by launchCamera, so it stays null for gallery requests.
         */
        Uri outputUri;

        private PickRequest(final String sessionId,
                            final String successId,
                            final String cancelId,
                            final String errorId) {
            this.sessionId = sessionId;
            this.successId = successId;
            this.cancelId = cancelId;
            this.errorId = errorId;
        }
    }
}
