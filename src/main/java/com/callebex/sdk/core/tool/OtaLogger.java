package com.callebex.sdk.core.tool;

import android.util.Log;
import timber.log.Timber;

/**
 * The SDK's log entry point; lines go to the Timber trees the app planted. Outside debug mode the
 * verbose and debug lines are dropped.
 */
public final class OtaLogger {
    private static volatile boolean debugMode;

    private OtaLogger() {
    }

    public static void log(int priority, String tag, String message) {
        if (debugMode || priority >= Log.INFO) {
            Timber.tag(tag).log(priority, message);
        }
    }

    public static void addTree(Timber.Tree tree) {
        Timber.plant(tree);
    }

    public static boolean isInDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
