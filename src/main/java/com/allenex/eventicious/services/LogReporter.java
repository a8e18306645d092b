/*
 * Forwards every log entry to a file logger that writes under a "logs" folder in the external
 * cache directory, and collects those files for support on request. sendLogs runs two pipelines on
 * the IO scheduler: one zips the .log files of that folder into logs.zip, the other writes a JSON
 * object of device details to device_info.txt in the same folder. When both succeed, the pair of
 * files goes to an e-mail intent on the main thread. If external storage is unavailable, the
 * pipelines fail with IllegalStateException and the error is only logged.
 */
package com.allenex.eventicious.services;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.util.Pair;

import com.google.gson.stream.JsonWriter;
import com.allenex.eventicious.network.NetworkUtils;
import com.allenex.eventicious.logging.LogTree;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.logging.FileLogger;
import com.allenex.eventicious.services.files.ZipArchiver;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.utils.DeviceInfo;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ooo.shpyu.R;

/**
 * A log tree which writes logs to files and sends them together with device info by e-mail.
 */
public final class LogReporter implements LogTree {

    private final FileLogger fileLogger;

    public LogReporter(final Context context) {
        // The directory is passed as a lambda rather than a fixed File, so the file logger looks
        // it up when it calls it; the lookup yields null when external storage is missing.
        this.fileLogger = new FileLogger(new FileLogger.Settings("eventicious", () -> logsDirectory(context)));
    }

    private static File logsDirectory(Context context) {
        return findLogsDirectory(context);
    }

    @Override
    public void log(final String tag, final int priority, final String message, final Throwable throwable) {
        fileLogger.log(tag, priority, message, throwable);
    }

    private static void writeDeviceInfo(final Context context, final JsonWriter writer) throws IOException {
        final Date currentTime = new Date();

        // The pattern ends with a space so the time zone display name appended to the formatted
        // time is separated from it.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss ", Locale.getDefault());

        final TimeZone tz = dateFormat.getTimeZone();

        final String format = dateFormat.format(currentTime);

        final Point deviceSize = DeviceInfo.getWindowSize(context);

        writer.beginObject();

        writer.name("Datetime").value(dateFormat.format(currentTime) + tz.getDisplayName());
        writer.name("Android version").value(android.os.Build.VERSION.RELEASE);
        // Dividing by 1024 * 1024 reports whole mebibytes, truncated: 3,221,225,472 bytes gives
        // "3072Mb".
        writer.name("Total RAM").value(CommonUtils.getTotalRamInBytes() / (1024 * 1024) + "Mb");
        writer.name("Free RAM").value(CommonUtils.calculateFreeRamInBytes(context) / (1024 * 1024) + "Mb");
        writer.name("Total Space").value(DeviceInfo.getTotalSpace() + "Gb");
        writer.name("Free Space").value(DeviceInfo.getFreeSpace() + "Gb");
        writer.name("Device model").value(Build.MANUFACTURER + " " + Build.MODEL);
        writer.name("Hardware").value(Build.HARDWARE);
        writer.name("Is rooted").value(CommonUtils.isRooted(context));
        writer.name("Is network available").value(NetworkUtils.isNetworkAvailable(context));
        writer.name("Screen resolution").value(deviceSize.x + " x " + deviceSize.y);
        writer.name("Language").value(Locale.getDefault().getDisplayLanguage());
        writer.name("Build number").value(Build.DISPLAY);
        writer.name("Version name").value("5.8.0");
        writer.name("Version code").value(7911L);
        writer.name("Package name").value(context.getPackageName());
        writer.name("Application ID").value(0L);
        writer.name("Base URL").value("api.events.example");

        writer.endObject();
        // Closing the Gson JsonWriter also closes the Writer it wraps.
        writer.close();
    }

    private static Single<File> buildDeviceInfo(final Context context) {
        // fromCallable defers the directory lookup until subscription, so it runs on the IO
        // scheduler chosen in sendLogs and its IllegalStateException arrives as an error signal
        // rather than a thrown exception.
        return Single.fromCallable(() -> deviceInfoFile(context))
                .flatMap((Function<File, SingleSource<? extends File>>) file -> writeDeviceInfoFile(context, file));
    }

    private static File deviceInfoFile(Context context) {
        final File logsDir = findLogsDirectory(context);

        if (logsDir == null) {
            throw new IllegalStateException("External storage is not available");
        }

        return new File(logsDir, "device_info.txt");
    }

    /**
     * Returns a raw SingleSource; the cast in buildDeviceInfo gives the flatMap result its File
     * type.
     */
    private static SingleSource writeDeviceInfoFile(Context context, File file)
            throws IOException {
        final FileWriter fileWriter = new FileWriter(file);
        try {
            writeDeviceInfo(context, new JsonWriter(fileWriter));
        } finally {
            fileWriter.close();
        }

        return Single.just(file);
    }

    private static Single<File> buildLogsArchive(final Context context) {
        return Single.fromCallable(() -> logsArchiveFile(context))
                .flatMap((Function<File, SingleSource<? extends File>>) file -> zipLogs(context, file));
    }

    private static File logsArchiveFile(Context context) {
        final File logsDir = findLogsDirectory(context);

        if (logsDir == null) {
            throw new IllegalStateException("External storage is not available");
        }

        return new File(logsDir, "logs.zip");
    }

    private static SingleSource zipLogs(final Context context, final File file) {
        final File logsDir = findLogsDirectory(context);

        if (logsDir == null) {
            throw new IllegalStateException("External storage is not available");
        }

        // Recreates the folder when it is missing or when a plain file holds its path; deleting a
        // missing path just returns false.
        if (!logsDir.exists() || !logsDir.isDirectory()) {
            logsDir.delete();
            logsDir.mkdirs();
        }

        // Only names ending in ".log" are picked, so logs.zip and device_info.txt in the same
        // folder stay out of the archive.
        final File[] logFiles = logsDir.listFiles(candidate -> isLogFile(candidate));

        return
                ZipArchiver.zip(logFiles, file.getAbsolutePath())
                .toSingleDefault(file);
    }

    private static boolean isLogFile(final File file) {
        return file.getAbsolutePath().endsWith(".log");
    }

    public static void sendLogs(final Context context) {
        // Single.zip subscribes to both builders and emits a Pair of archive and device info only
        // when both succeed; if either fails, the error goes to reportSendError and no e-mail is
        // started.
        Single.zip(buildLogsArchive(context), buildDeviceInfo(context),
                Pair::new)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Pair<File, File>>) entry -> launchEmail(context, entry),
                        (Consumer<Throwable>) e -> reportSendError(e));
    }

    /**
     * entry.first is the logs archive and entry.second the device info file, matching the order of
     * the sources given to Single.zip.
     */
    private static void launchEmail(final Context context, final Pair<File, File> entry) {
        SystemIntents.sendEmail(context,
                context.getString(R.string.email_support),
                context.getString(R.string.email_support_subject),
                entry.first,
                entry.second);
    }

    private static void reportSendError(final Throwable e) {
        Logger.error("Logs", "Unable to send logs", e);
    }

    private static File findLogsDirectory(Context context) {
        final File cacheDir = externalCacheDirectory(context);

        // Null when getExternalCacheDir returns null; each caller turns that into an
        // IllegalStateException.
        return cacheDir != null ? new File(cacheDir, "logs") : null;
    }

    private static File externalCacheDirectory(Context context) {
        return context.getExternalCacheDir();
    }
}
