package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.lang.reflect.Method;

/**
 * Debug checks that KAAS's safety evaluation queries. KAAS reads the application's flags through
 * reflection on the names e and a give; they are resolved from the types here (no name is written
 * out), so that the debuggable-flag check runs. The static counters are KAAS's bookkeeping fields.
 */
public final class DebugDetector {
    public static int d;
    public static int e;

    private DebugDetector() {
    }

    /**
     * The class whose method gives the ApplicationInfo.
     */
    public static String e(String unused) {
        return Context.class.getName();
    }

    /**
     * The no-argument method of that class returning the ApplicationInfo. The arguments only carry
     * KAAS's opaque arithmetic.
     */
    public static String a(int a, boolean b, int c, String s, int f) {
        for (Method method : Context.class.getMethods()) {
            if (method.getParameterTypes().length == 0 && method.getReturnType() == ApplicationInfo.class) {
                return method.getName();
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Returns 1 when a debugger is attached or waited for, else 0.
     */
    public static int g(int flags) {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger() ? 1 : 0;
    }
}
