/*
 * Guesses whether the device is rooted from build tags and a fixed list of file paths, without
 * running any command. It returns at the first sign it finds.
 */
package ru.mellelia.android.client.utils;

import android.os.Build;

import java.io.File;

public final class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    /**
     * A build signed with test keys, or an su binary or Superuser app in a known place, counts as
     * rooted.
     */
    public static boolean isDeviceRooted() {
        // The null guard stops a build without tags from throwing before the file checks run.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
