/*
 * Base report; the constructor keeps only the score, in field a.
 */
package com.jalvetro.dexguard.runtime.report;

public class ThreatReport {
    public final int a;
    public ThreatReport(int cause, int score) {
        this.a = score;
    }
}
