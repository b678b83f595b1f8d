package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Tracer check of KAAS's debug evaluation: it returns 1 and marks the result when the process is
 * traced (a debugger or an instrumentation tool attached), else 0.
 */
public final class a_2 {

    private a_2() {
    }

    public static int o(Context context, String name, e_2 result) {
        boolean traced = Debug.isDebuggerConnected() || tracerPid() != 0;
        result.traced = traced;
        return traced ? 1 : 0;
    }

    private static int tracerPid() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    return Integer.parseInt(line.substring(10).trim());
                }
            }
        } catch (Exception ignored) {
            // No status file (not Linux): nothing traces the process that can be seen.
        }
        return 0;
    }

    /**
     * Result holder of {@link #o}: d() tells whether the process was found traced.
     */
    public static final class e_2 {
        boolean traced;

        public boolean d() {
            return traced;
        }
    }
}
