package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check that KAAS's safety evaluation queries: a non-zero result means the app runs on an
 * emulator. The static counters are the bookkeeping fields KAAS updates before each query.
 */
public final class EmulatorDetector {
    public static int i;
    public static int j;

    private EmulatorDetector() {
    }

    /**
     * Returns 1 when the build properties are those of an emulator image, else 0. The two int
     * arguments only vary with KAAS's counter parity and do not change the answer.
     */
    public static int f(Context context, int a, int b) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        String model = String.valueOf(Build.MODEL);
        boolean emulator = fingerprint.startsWith("generic")
            || fingerprint.startsWith("unknown")
            || fingerprint.contains("emulator")
            || hardware.contains("goldfish")
            || hardware.contains("ranchu")
            || product.startsWith("sdk")
            || product.contains("emulator")
            || model.contains("Emulator")
            || model.contains("Android SDK built for");
        return emulator ? 1 : 0;
    }
}
