/*
 * Reads the window size, the Android ID and the storage figures for the data partition, each
 * through its own static call.
 */
package com.allenex.eventicious.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Helpers to get some device information.
 */
@SuppressWarnings({"deprecation", "WeakerAccess"})
public final class DeviceInfo {

	// If no WindowManager is returned, the size stays 0 by 0.
	public static Point getWindowSize(final Context context) {
		final Point size = new Point();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		//noinspection ConstantConditions
		if (wm != null) {
			wm.getDefaultDisplay().getSize(size);
		}
		return size;
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(final Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getFreeSpace() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The available block count times the block size gives the free bytes.
		final long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		// It returns gibibytes with two decimals, using the default locale's decimal separator.
		// For example, 5368709120 bytes gives 5.00.
		return String.format(Locale.getDefault(), "%.2f", bytesAvailable / (1024.f * 1024.f * 1024.f));
	}

	public static String getTotalSpace() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The total block count times the block size gives the partition's full size, not its free
		// space.
		final long bytesAvailable = stat.getBlockCountLong() * stat.getBlockSizeLong();
		return String.format(Locale.getDefault(), "%.2f", bytesAvailable / (1024.f * 1024.f * 1024.f));
	}

}
