/*
 * Returns the index before n in a cycle of length, wrapping zero to length minus one.
 */
package com.jalvetro.dexguard.runtime;

public final class a_2 {

    public static int a(int n, int length) {
        return (n + length - 1) % length;
    }
}
