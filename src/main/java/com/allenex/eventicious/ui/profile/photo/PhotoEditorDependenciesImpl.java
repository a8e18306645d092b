/*
 * Supplies the photo editor's model, upload, save and image settings from the app component.
 * uploadImage copies a content URI into a temp file and passes the file path to the profile
 * service call. For the id that call returns, it writes that id through the DAO once for each id
 * emitted by the event controller, then emits the id. savePhoto runs the service's logout
 * completable and afterwards persists a null photo id the same way. Database writes run on the
 * database scheduler.
 */
package com.allenex.eventicious.ui.profile.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.system.CropIntents;
import com.allenex.eventicious.system.ImageSettings;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class PhotoEditorDependenciesImpl implements PhotoEditor.PhotoEditorDependencies {
    private final Context context;
    private final ProfileService api;
    private final EventDao.NotificationDao profileDao;
    private final EventContracts.EventController photoService;
    private final Scheduler scheduler;
    private final PhotoEditorState model;

    PhotoEditorDependenciesImpl(App.AppComponent appComponent, PhotoEditorState model) {
        this.context = appComponent.getContext();
        this.api = appComponent.getApiClient().getProfileService();
        this.profileDao = appComponent.getDatabase().getNotificationDao();
        this.photoService = appComponent.getEventsStorage().getEventController();
        this.scheduler = appComponent.getDatabase().getScheduler();
        this.model = model;
    }

    @Override
    public PhotoEditorState getModel() {
        return model;
    }

    @Override
    public Completable savePhoto() {
        // andThen subscribes to the persist step only after logout completes, so a logout error
        // skips the write.
        return api.logout().andThen(persistPhoto(null));
    }

    @Override
    public Single<String> uploadImage(Uri uri) {
        // The copy runs when the Single is subscribed, and an IOException thrown while copying is
        // delivered as onError.
        return Single.just(uri)
                .map(this::copyContentUri)
                .flatMap(this::prepareUpload);
    }

    // Content URIs are copied into a temp file so the upload can work with a file path
    private Uri copyContentUri(Uri uri) throws IOException {
        // Only content URIs are copied; any other scheme, or a null one, which Objects.equals
        // handles, passes through unchanged.
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            // Created in the default temp directory and not deleted here.
            File tmpFile = File.createTempFile("_cropped", ".tmp");

            // try-with-resources closes the stream even if the copy fails; a null stream is turned
            // into FileNotFoundException so the upload errors.
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                if (input == null)
                    throw new FileNotFoundException();

                FileUtils.copyInputStreamToFile(input, tmpFile);
            }
            return Uri.fromFile(tmpFile);
        }
        return uri;
    }

    private SingleSource prepareUpload(Uri photoUri) {
        return api.requestPasswordRecovery(photoUri.getPath())
                .flatMap(this::uploadPhoto);
    }

    private SingleSource uploadPhoto(String photoId) {
        // toSingleDefault emits the id returned by the service once every write has completed.
        return persistPhoto(photoId).toSingleDefault(photoId);
    }

    private Completable persistPhoto(String photoId) {
        // flatMapCompletable writes once per emitted state id and completes only when observe()
        // completes; an error from any write fails the whole step.
        return photoService.observe()
                .map(EventContracts.EventState::getId)
                .flatMapCompletable(id -> updateProfilePhoto(photoId, id));
    }

    private CompletableSource updateProfilePhoto(String photoId, Long id) {
        // subscribeOn moves the write onto the database scheduler.
        return profileDao.setStatus(id, photoId).subscribeOn(scheduler);
    }

    @Override
    public ImageSettings.CompressSettings getImageSettings() {
        ImageSettings.CompressSettings settings = new ImageSettings.CompressSettings();
        settings.quality = 1;
        settings.format = Bitmap.CompressFormat.JPEG;
        return settings;
    }

    @Override
    public CropIntents.CropOptions getCropSettings() {
        CropIntents.CropOptions options = new CropIntents.CropOptions();
        // A 1:1 aspect with 512 by 512 output gives square JPEG crops, scaled up when the source
        // is smaller.
        options.aspectX = 1;
        options.aspectY = 1;
        options.outputX = 512;
        options.outputY = 512;
        options.scale = true;
        options.scaleUpIfNeeded = true;
        options.outputFormat = Bitmap.CompressFormat.JPEG;
        return options;
    }
}
