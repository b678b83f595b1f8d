package com.jalvetro.dexguard.runtime.detection;

import android.os.Debug;

/**
 * Debug checks that KAAS's safety evaluation queries. KAAS reflects on the class and method names that
 * e and a stand for; those names stay hidden: e and a give back the string they are handed, so the
 * reflection fails and the check ends in KAAS.onSafetyCheckInterrupted. The static counters are
 * KAAS's bookkeeping fields.
 */
public final class DebugDetector {
    public static int d;
    public static int e;

    private DebugDetector() {
    }

    /**
     * Stands for a hidden class name: gives back the string it is handed.
     */
    public static String e(String value) {
        return value;
    }

    /**
     * Stands for a hidden method name: gives back the string it is handed; the numbers only carry
     * KAAS's opaque arithmetic.
     */
    public static String a(int a, boolean b, int c, String s, int f) {
        return s;
    }

    /**
     * Returns 1 when a debugger is attached or waited for, else 0.
     */
    public static int g(int flags) {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger() ? 1 : 0;
    }
}
