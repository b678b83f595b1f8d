/*
 * Threat report that also holds a list of names in b and a list of details in c, read back through
 * a() and b(). Both getters also rewrite the shared static counters d and e, and branch on their
 * parity.
 */
package com.jalvetro.dexguard.runtime.report;

import java.util.List;

public class EmulatorDetectorReport
    extends ThreatReport {
    public final List<String> b;
    public final List<String> c;

    public static int d; public static int e = 1;

    public EmulatorDetectorReport(int cause, int score, List<String> names, List<String> details) {
        super(cause, score);
        this.b = names;
        this.c = details;
    }

    public List<String> a() {
        int current = e;
        // The expression equals e + 0x67. With e = 1, i is 104, which is even, so the else branch
        // runs, and d becomes 104 and then 8.
        int i = (current ^ 0x67) + ((current & 0x67) << 1);
        d = i % 128;
        List<String> list;
        if (i % 2 != 0) {
            list = b;
            // deliberately throws ArithmeticException
            int failure = 21 / 0;
        }
        else {
            list = b;
        }
        d = (current + 7) % 128;
        return list;
    }

    public List<String> b() {
        int i = ((d | 0x41) << 1) - (d ^ 0x41);
        e = i % 128;
        List<String> list = c;
        int j = e + 65;
        d = j % 128;
        if (j % 2 == 0) {
            return list;
        }
        // deliberately throws ArithmeticException
        int failure = 34 / 0;
        return list;
    }
}
