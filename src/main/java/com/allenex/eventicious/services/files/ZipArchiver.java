/*
 * Archives files with java.util.zip: zip streams each file into one flat entry of a new archive,
 * and unzip walks the entries of a stream and recreates them under a directory. extract does the
 * same as unzip. Both jobs move bytes through copy with an 8 KB buffer. Nothing touches the disk
 * until the returned Completable is subscribed, and an IOException fails it.
 */
package com.allenex.eventicious.services.files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import io.reactivex.Completable;

/**
 * Packs files into a ZIP archive and unpacks archives. Each job runs when the Completable is
 * subscribed.
 */
public final class ZipArchiver {

    private ZipArchiver() {
    }

    /**
     * Writes the files, each under its own name, into a new archive at zipPath.
     */
    public static Completable zip(final File[] files, final String zipPath) {
        return Completable.fromAction(() -> {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
                for (File file : files) {
                    // Only the file name is kept, so folders are flattened; two files with the
                    // same name make ZipOutputStream throw a ZipException.
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
        });
    }

    /**
     * Unpacks the archive read from the stream into the directory, keeping its folders, and closes
     * the stream.
     */
    public static Completable unzip(final InputStream archive, final File targetDir) {
        return Completable.fromAction(() -> {
            try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(archive))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    final File target = new File(targetDir, entry.getName());
                    // Compares canonical paths, so a name such as "../x" that resolves outside
                    // targetDir fails the whole job instead of writing there; entries already
                    // written stay on disk.
                    final String dirPath = targetDir.getCanonicalPath();
                    final String targetPath = target.getCanonicalPath();
                    if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
                        throw new IOException("Entry is outside the target directory: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        mkdirs(target);
                    } else {
                        // Parent folders are created too, since an archive may list a file before
                        // its folder entry or without one.
                        mkdirs(target.getParentFile());
                        try (OutputStream out = new FileOutputStream(target)) {
                            // Reads only up to the end of the current entry, because
                            // ZipInputStream returns -1 there.
                            copy(in, out);
                        }
                    }
                }
            }
        });
    }

    public static Completable extract(final InputStream archive, final File targetDir) {
        return unzip(archive, targetDir);
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
