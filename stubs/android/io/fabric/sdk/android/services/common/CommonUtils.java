/*
 * Stand-in for the crash reporter's device helpers (Fabric's CommonUtils), which no package
 * registry serves here: only the three calls the log reporter makes, read from the system.
 */
package io.fabric.sdk.android.services.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {

    public static long getTotalRamInBytes() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long calculateFreeRamInBytes(Context context) {
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * True on a build signed with test keys or with an su binary in a usual place.
     */
    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        return new File("/system/app/Superuser.apk").exists() || new File("/system/xbin/su").exists();
    }
}
