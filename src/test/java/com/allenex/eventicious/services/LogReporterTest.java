/*
 * Drives LogReporter.sendLogs against a real activity under Robolectric and inspects what it
 * produces: the e-mail intent it starts, and the logs.zip and device_info.txt files it leaves in
 * the external cache's logs directory. Neither the log write nor the send is assumed finished on
 * return, so waitFor polls, idling the main looper each round. The logFiles, readAll and logText
 * helpers read the directory's .log files back so the archive can be checked against them.
 */
package com.allenex.eventicious.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.allenex.eventicious.logging.Logger2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ooo.shpyu.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's log (written by the LogReporter the app plants) and the device info go by e-mail, as
 * the events list's and the menu's "send logs" items start it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    @Before
    public void forgetTheRootsOfEarlierTests() throws Exception {
        // FileProvider keeps the roots it read once per process; each test has its own directories
        final Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is not public and is read with a null instance because it is static, so it is
        // made accessible first.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void theAppsLogFilesAndTheDeviceInfoGoIntoTheEmail() throws Exception {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        // The directory the test expects the app's log files and the report's outputs in.
        final File logs = new File(activity.getExternalCacheDir(), "logs");
        // A known tag and text to find later in both the log files and the zipped copies.
        Logger2.info("Auth", "signed in as 42");
        waitFor(() -> logText(logs).contains("Auth") && logText(logs).contains("signed in as 42"));
        // A file without the .log suffix, to show the archive picks files by suffix.
        try (FileWriter notes = new FileWriter(new File(logs, "notes.txt"))) {
            notes.write("not a log");
        }

        LogReporter.sendLogs(activity);
        // The intent is started only after work that needs the main looper, so the test polls
        // until one is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the intent off the queue, unlike the peek used while
        // waiting.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.email_support)},
                intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.email_support_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        final ArrayList<Uri> attachments = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        // Attachments are content URIs, as FileProvider gives, not file paths.
        assertEquals("content", attachments.get(0).getScheme());
        assertTrue(attachments.get(0).getPath().endsWith("logs.zip"));
        assertTrue(attachments.get(1).getPath().endsWith("device_info.txt"));

        // only the log files go into the archive
        final StringBuilder zipped = new StringBuilder();
        int entries = 0;
        // Every entry must be a .log file and their count must match the .log files in the
        // directory, so notes.txt, logs.zip and device_info.txt are all left out.
        try (ZipFile zip = new ZipFile(new File(logs, "logs.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                assertTrue(entry.getName(), entry.getName().endsWith(".log"));
                zipped.append(new String(readAll(zip.getInputStream(entry)), StandardCharsets.UTF_8));
                entries++;
            }
        }
        assertEquals(logFiles(logs).size(), entries);
        // The text logged above must appear in the archived copies.
        assertTrue(zipped.toString(), zipped.toString().contains("signed in as 42"));

        final String deviceInfo = new String(Files.readAllBytes(new File(logs, "device_info.txt").toPath()),
                StandardCharsets.UTF_8);
        // The device info is expected as JSON-style quoted keys and values, for example the
        // package name of the test's activity.
        assertTrue(deviceInfo, deviceInfo.contains("\"Android version\""));
        assertTrue(deviceInfo, deviceInfo.contains("\"Package name\":\"" + activity.getPackageName() + "\""));
    }

    /**
     * Lists the directory's files ending in .log, in listFiles order; a missing directory, where
     * listFiles gives null, yields an empty list.
     */
    private static List<File> logFiles(File logs) {
        final List<File> files = new ArrayList<>();
        final File[] all = logs.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.getName().endsWith(".log")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Reads the stream to its end in 8 KiB chunks; read returns -1 at the end, which stops the
     * loop.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Concatenates all .log files as UTF-8, so a condition can find text that any one of them
     * holds.
     */
    private static String logText(File logs) throws IOException {
        final StringBuilder text = new StringBuilder();
        for (File file : logFiles(logs)) {
            text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    /**
     * Polls up to 200 times, 100 ms apart, about 20 s in all, running the main looper's pending
     * tasks before each check so work posted to it can finish; fails the test when the condition
     * never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
