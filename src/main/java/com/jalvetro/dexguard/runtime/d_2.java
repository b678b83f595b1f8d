package com.jalvetro.dexguard.runtime;

public final class d_2 {
    // The set bits of key pick the characters that fill the first four slots
    public static char[] a(long key, char[] in) {

        char[] out = new char[in.length];

        int low  = 0;
        int high = 4;

        for (int index = 0; index < in.length; index++) {
            if ((key >>> index & 1L) == 1L && low < 4) {
                out[low++] = in[index];
            }
            else {
                if (high < out.length) {
                    out[high++] = in[index];
                }
                else {
                    out[low++] = in[index];
                }
            }
        }

        return out;
    }
}
