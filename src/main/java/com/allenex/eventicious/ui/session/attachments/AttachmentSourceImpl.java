/*
 * Maps an attachment to a file in an "attachments" folder under the given directory, named from
 * its title and the extension for its MIME type. It streams download progress for that file
 * through the translations API. The file is resolved when the download is subscribed, and
 * availability reports whether the app is in the foreground.
 */
package com.allenex.eventicious.ui.session.attachments;

import android.webkit.MimeTypeMap;

import com.allenex.eventicious.api.TranslationsApi;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.ui.session.attachments.AttachmentAdapter.AttachmentItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;

final class AttachmentSourceImpl implements AttachmentContract.AttachmentSource {

    private final File filesDir;
    private final TranslationsApi translationsApi;
    private final AppApi.AppStateProvider appState;

    AttachmentSourceImpl(final File filesDir, final TranslationsApi translationsApi,
        final AppApi.AppStateProvider appState) {
        this.filesDir = filesDir;
        this.translationsApi = translationsApi;
        this.appState = appState;
    }

    @Override
    public File getFile(final AttachmentItem item) {
        try {
            final File dir = new File(filesDir, "attachments");
            // A directory that cannot be created makes the method return null, as any other
            // IOException here does.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Failed to create attachments dir");
            }
            final File file = new File(dir, fileName(item));
            // Rejects names that resolve outside the folder: a title of "../x" lands in the parent
            // directory, so the method returns null.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid attachment file name");
            }
            return file;
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public Observable<Float> download(final AttachmentItem item) {
        // fromCallable defers the file lookup to subscription, so it runs on the presenter's
        // download thread. A null file is refused by RxJava 2 and ends the stream with an error.
        return Single.fromCallable(() -> resolveFile(item))
            .flatMapObservable(file -> downloadTo(item, file));
    }

    private File resolveFile(final AttachmentItem item) {
        return getFile(item);
    }

    private ObservableSource downloadTo(final AttachmentItem item, final File file) {
        return translationsApi.getProgress(item.url, file.getAbsolutePath());
    }

    @Override
    public boolean isDownloadAvailable() {
        return appState.isForeground();
    }

    private static String fileName(final AttachmentItem item) {
        return String.format("%s.%s", item.title,
            MimeTypeMap.getSingleton().getExtensionFromMimeType(item.mimeType));
    }
}
