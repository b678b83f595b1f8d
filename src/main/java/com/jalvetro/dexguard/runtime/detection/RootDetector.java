package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Root check that KAAS's safety evaluation queries: a non-zero result means the device is rooted.
 * The static counters are the bookkeeping fields KAAS updates before each query.
 */
public final class RootDetector {
    public static int n;
    public static int o;

    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
        "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/xbin/su",
        "/data/local/bin/su", "/data/local/su", "/su/bin/su"
    };

    private RootDetector() {
    }

    /**
     * Returns 1 when a su binary is present or the system was built with test keys, else 0.
     */
    public static int n(Context context, int flags) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return 1;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }
}
