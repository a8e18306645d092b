/*
 * Keeps per-event downloaded content in versioned files under the app files directory and brings
 * them up to date. A content id is hashed into a base name and the highest version already on disk
 * is found. Files are named base name, dash, version, with an unpacked folder beside each.
 * downloadWithProgress checks the current file, or a bundled asset when no file exists, against
 * the server's Content-MD5 value and streams download progress when they differ or nothing is
 * there. clearStaleFiles removes versions below the current one.
 */
package com.allenex.eventicious.services.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.allenex.eventicious.App;
import com.allenex.eventicious.DigestKt;
import com.allenex.eventicious.api.TranslationsApi;
import com.allenex.eventicious.services.assets.AssetLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

import org.apache.commons.io.FileUtils;

public class ContentCache {

    public static ContentEntry createEntry(Context context, long eventId, String contentId) {
        // The MD5 hex digest is a 32-character name with no dash, so splitting a file name on "-"
        // leaves the version as the last part.
        String baseName = ByteString.encodeUtf8(contentId).md5().hex();

        // 0 when nothing is on disk yet, so a first entry points at the file named base-0.
        int version = findLatestVersion(context, eventId, baseName);

        return new ContentEntry(eventId, baseName, version);
    }

    // Deletes files and unpacked folders of all versions older than the given one.
    public static void clearStaleFiles(Context context, ContentEntry currentVersion) {
        File eventFolder = ContentEntry.getDirectory(context, currentVersion.eventId);

        ContentEntry.ensureDirectory(eventFolder);

        // The filter is a prefix match on the base name, so the "-unpacked" folders are listed
        // too.
        File[] staleFiles = eventFolder.listFiles((file, name) -> matchesEntryPrefix(currentVersion, file, name));

        if (staleFiles.length <= 0) {
            return;
        }

        for (File staleFile : staleFiles) {
            // For "<hash>-2" the last part is "2". For "<hash>-2-unpacked" it is "unpacked", which
            // fails to parse, stays -1 and is skipped; such folders are removed along with their
            // file below.
            String[] name = staleFile.getName().split("-");

            if (name.length <= 0) {
                continue;
            }

            int version = -1;

            try {
                version = Integer.valueOf(name[name.length - 1]);
            } catch (NumberFormatException ignored) {
            }

            // Only versions strictly below the current one go: with current version 3, files 0 to
            // 2 are deleted while 3 and any higher ones stay.
            if (version < 0 || version >= currentVersion.version) {
                continue;
            }

            ContentEntry staleVersion = currentVersion.withVersion(version);

            // deleteQuietly also removes directories with their contents and swallows failures, so
            // an undeletable file stays on disk without an error.
            FileUtils.deleteQuietly(staleVersion.getFile(context));
            FileUtils.deleteQuietly(staleVersion.getUnpackedDir(context));
        }
    }

    private static boolean matchesEntryPrefix(ContentEntry entry, File parent, String name) {
        return name.startsWith(entry.getBaseName());
    }

    private static int findLatestVersion(Context context, long eventId, String contentUrl) {
        File eventFolder = ContentEntry.getDirectory(context, eventId);

        ContentEntry.ensureDirectory(eventFolder);

        File[] contentFiles = eventFolder.listFiles((file, name) -> matchesNamePrefix(contentUrl, file, name));

        // Starts at 0 and keeps the largest parsed suffix; unparsable suffixes count as -1 and
        // never win. Example: base-0, base-2 and base-2-unpacked give 2.
        int version = 0;

        if (contentFiles.length > 0) {
            for (File contentFile : contentFiles) {
                String[] name = contentFile.getName().split("-");

                if (name.length <= 0) {
                    continue;
                }

                int currentVersion = -1;

                try {
                    currentVersion = Integer.valueOf(name[name.length - 1]);
                } catch (NumberFormatException ignored) {
                }

                if (currentVersion > version) {
                    version = currentVersion;
                }
            }
        }

        return version;
    }

    private static boolean matchesNamePrefix(String contentUrl, File parent, String name) {
        return name.startsWith(contentUrl);
    }

    // Copies the bundled asset into the cache on first access.
    public static InputStream openCachedStream(Context context, ContentEntry entry) throws IOException {
        // The bundled asset is looked up by the entry's base name, the hashed content id.
        AssetLoader assets = App.getApp(context).getAppComponent().getMedia();

        File cache = entry.getFile(context);

        boolean cacheExists = cache.exists();

        if (!cacheExists) {
            // A partial copy is deleted before the exception is rethrown, so a later call does not
            // treat a truncated file as an existing cache.
            try (Source source = Okio.source(assets.open(entry.baseName))) {
                try (BufferedSink sink = Okio.buffer(Okio.sink(cache))) {
                    sink.writeAll(source);
                }
            } catch (IOException e) {
                FileUtils.deleteQuietly(cache);
                throw e;
            }
        }
        return new FileInputStream(cache);
    }

    public static Observable<Float> downloadWithProgress(Context context,
                                                         TranslationsApi translationsApi,
                                                         long eventId,
                                                         String contentId) {
        // The entry, including the on-disk version scan, is resolved when this method is called.
        // startDownload and its network request run only once the returned observable is
        // subscribed.
        ContentEntry entry = createEntry(context, eventId, contentId);

        return Observable.just(entry).flatMap(contentEntry ->
                startDownload(context, translationsApi, contentId, contentEntry));
    }

    private static ObservableSource<Float> startDownload(Context context, TranslationsApi translationsApi, String id, ContentEntry entry) throws IOException {
        File cache = entry.getFile(context);

        boolean cacheExists = cache.exists();

        if (cacheExists) {
            // The server's translation response is used as a header map. A failed request becomes
            // an empty map, which revalidateFile treats as nothing to check, so an existing file
            // is kept and progress reports 1.
            return translationsApi.getTranslations(id)
                    .onErrorReturnItem(Collections.emptyMap())
                    .flatMapObservable(checksum -> revalidateFile(cache, entry, context, translationsApi, id, checksum));
        } else {
            try {
                // Without a cached file, a bundled asset with the same base name is checked first.
                // If it matches, no download happens and progress reports 1; the asset itself is
                // not copied here, because openCachedStream copies it on demand.
                InputStream stream = new AssetLoader(context).open(entry.getBaseName());

                return translationsApi.getTranslations(id)
                        .onErrorReturnItem(Collections.emptyMap())
                        .flatMapObservable(checksum -> revalidateStream(stream, translationsApi, id, cache, checksum))
                        .doFinally(stream::close);
            } catch (FileNotFoundException ignored) {
                // No bundled asset: download straight into the current version's file. In this
                // branch, errors from getProgress reach the subscriber unchanged.
                return translationsApi.getProgress(id, cache.getAbsolutePath());
            }
        }
    }

    // A changed server checksum is downloaded into the next version slot.
    private static ObservableSource<Float> revalidateFile(File cache, ContentEntry entry, Context context,
                                                          TranslationsApi translationsApi, String id,
                                                          Map<String, String> checksum) throws NoSuchAlgorithmException {
        // Downloads only when the server sent some headers and they do not confirm the file. A
        // download error is turned into a final progress value of 1. Example: current version 2
        // downloads into <hash>-3.
        if (!checksum.isEmpty() && !matchesFileChecksum(checksum, cache)) {
            return translationsApi.getProgress(id, entry.nextVersion().getFile(context).getAbsolutePath()).onErrorReturnItem(1.f);
        } else {
            return Observable.just(1.f);
        }
    }

    private static ObservableSource<Float> revalidateStream(InputStream stream,
                                                            TranslationsApi translationsApi, String id,
                                                            File cache, Map<String, String> checksum) throws NoSuchAlgorithmException {
        // Writes to the current version's file rather than the next one, since no cached file
        // exists in this branch.
        if (!checksum.isEmpty() && !matchesStreamChecksum(checksum, stream)) {
            return translationsApi.getProgress(id, cache.getAbsolutePath()).onErrorReturnItem(1.f);
        } else {
            return Observable.just(1.f);
        }
    }

    private static boolean matchesStreamChecksum(Map<String, String> headers, InputStream stream) throws NoSuchAlgorithmException {
        String md5 = getContentMd5(headers);

        // A missing or empty Content-MD5 counts as a mismatch, so a non-empty header map without
        // it triggers a download. The header value is Base64-decoded into raw digest bytes and
        // passed to verifyStreamDigest with an MD5 digest.
        return !TextUtils.isEmpty(md5)
                && DigestKt.verifyStreamDigest(stream, DigestKt.createMd5Digest(), Base64.decode(md5, android.util.Base64.DEFAULT));
    }

    private static boolean matchesFileChecksum(Map<String, String> headers, File file) throws NoSuchAlgorithmException {
        String md5 = getContentMd5(headers);

        return !TextUtils.isEmpty(md5)
                && DigestKt.verifyFileDigest(file, DigestKt.createMd5Digest(), Base64.decode(md5, android.util.Base64.DEFAULT));
    }

    private static String getContentMd5(Map<String, String> contentHeaders) {
        // Header names compare case-insensitively, as HTTP header names do; the first match in the
        // map's iteration order wins.
        for (Map.Entry<String, String> entry : contentHeaders.entrySet()) {
            if ("Content-MD5".equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Immutable value naming one version of one content item of one event. withVersion and
     * nextVersion return new entries instead of changing this one.
     */
    public static class ContentEntry {

        final long eventId;

        final String baseName;

        final int version;

        ContentEntry(long eventId, String baseName, int version) {
            this.eventId = eventId;
            this.baseName = baseName;
            this.version = version;
        }

        public String getBaseName() {
            return baseName;
        }

        public ContentEntry withVersion(int version) {
            return new ContentEntry(eventId, baseName, version);
        }

        public ContentEntry nextVersion() {
            return withVersion(version + 1);
        }

        /**
         * Example: event 42 at version 3 gives <files>/event-zip-content-42/<hash>-3; the event
         * folder is created first if needed.
         */
        public File getFile(Context context) {
            File eventFolder = ContentEntry.getDirectory(context, eventId);

            ContentEntry.ensureDirectory(eventFolder);

            return new File(eventFolder, baseName + "-" + version);
        }

        public File getUnpackedDir(Context context) {
            File eventFolder = ContentEntry.getDirectory(context, eventId);

            ContentEntry.ensureDirectory(eventFolder);

            // Sits beside its file: <hash>-3-unpacked for version 3.
            return new File(eventFolder, String.format(Locale.US, "%s-unpacked", getFile(context).getName()));
        }

        static File getDirectory(Context context, long eventId) {
            return new File(context.getFilesDir(), String.format(Locale.US, "event-zip-content-%s", eventId));
        }

        static void ensureDirectory(File directory) {
            // A plain file occupying the folder's path is deleted first so that mkdirs can create
            // the directory there.
            if (directory.exists() && directory.isFile()) {
                directory.delete();
            }

            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
    }
}
