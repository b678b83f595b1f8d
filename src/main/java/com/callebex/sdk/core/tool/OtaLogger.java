package com.callebex.sdk.core.tool;

import timber.log.Timber;

/**
 * The SDK's log entry point; lines go to the Timber trees the app planted.
 */
public final class OtaLogger {
    private OtaLogger() {
    }

    public static void log(int priority, String tag, String message) {
        Timber.tag(tag).log(priority, message);
    }
}
