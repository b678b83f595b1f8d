/*
 * Static helpers that transform numbers and strings, each stepping the shared counters a and b,
 * whose parity picks the branch. a(long) raises its input to a power modulo a number, both parsed
 * as hexadecimal from strings returned by c. b(long) merges the halves of a long into one int.
 * c(String) reorders characters with the runtime d_2 helper, XORs them in place and drops the
 * first four.
 */
package com.jalvetro.dexguard.runtime.detection;

import java.math.BigInteger;
import java.util.Objects;

public class HookDetector extends d_2 {
    // Counters driving the opaque predicates
    public static int a; public static int b = 1;

    public static long a(long n) {
        int i = (b & 0x75) + (b | 0x75);
        a = i % 128;

        BigInteger other;
        if (i % 2 != 0 ? n < 1L : n < 0L) {
            int j = a + 41;
            b = j % 128;
            // On the odd-j path, n & Long.MAX_VALUE minus Long.MIN_VALUE adds 2^63 back, giving
            // n's unsigned value; for n = -1 that is 2^64 - 1.
            other = BigInteger.valueOf(j % 2 != 0 ? n & 0x7fffffffffffffffL : n + Long.MAX_VALUE).subtract(BigInteger.valueOf(Long.MIN_VALUE));
        }
        else {
            other = BigInteger.valueOf(n);
        }
        return other
            .modPow(new BigInteger(c(""), 16), new BigInteger(c(""), 16)).longValue();
    }

    public static int b(long n) {
        int i = (b ^ 0xd) + ((b & 0xd) << 1);
        a = i % 128;
        // The two masks are complementary, so each result bit comes from exactly one half: the low
        // half where 0xaa55aa55 is set, the high half elsewhere.
        int mixed = (int) n & 0xaa55aa55 | (int) (n >> 32) & 0x55aa55aa;
        int j = (a & 0xd) + (a | 0xd);
        b = j % 128;
        if (j % 2 != 0) {
            return mixed;
        }
        throw null;
    }

    public static String c(String input) {
        int i = a + 19;
        b = i % 128;
        if (i % 2 != 0) {
            char[] source = input.toCharArray();
            a = (b + 57) % 128;
            char[] chars = com.jalvetro.dexguard.runtime.d_2.a(5045473265411556535L, source);
            int index = 4;
            while (index < chars.length) {
                int k = a + 35;
                b = k % 128;
                if (k % 2 == 0) {
                    chars[index] = (char) ((chars[index] ^ chars[index >>> 5]) & (index / 5 & 0x46051f33ec9604b7L));
                    index += 53;
                    continue;
                }
                chars[index] = (char) (chars[index] ^ chars[index % 4] ^ (index - 4) * 5045473265411556535L);
                index++;
            }
            return new String(chars, 4, chars.length - 4);
        }
        Objects.requireNonNull(null);
        throw null;
    }

}
