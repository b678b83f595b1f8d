/*
 * Adds only a zero constant, a, to what it inherits.
 */
package com.jalvetro.dexguard.runtime.detection;

public class DebugBlocker
extends    d_2
{
    public static final int a          = 0x0;
}
