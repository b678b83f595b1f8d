/*
 * Passes cause and score on to ThreatReport and keeps nothing else.
 */
package com.jalvetro.dexguard.runtime.report;

public class DebugDetectorReport
extends    ThreatReport
{
    public DebugDetectorReport(int cause, int score, String detail) {
        super(cause, score);
    }
}
