/*
 * Static helpers for lowercase hex conversion, big-endian unsigned reads and writes, MAC-address
 * format checks, null tests, and formatting an elapsed interval as minutes, seconds and millis.
 * The MAC pattern is assembled once in the static initializer and reused by isMacAddress.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.logging.Plop;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.base.BaseInterval;
import org.joda.time.format.PeriodFormatterBuilder;

public class Utils {
    private static final int MASK = 0xFF;
    private static final int RADIX = 16;

    private static final Pattern MACREGEX;

    static {
        // Six two-digit hex groups; the first separator is captured as group 2 and the four after
        // it must repeat it through \2, so "AA:bb:CC:dd:EE:ff" and "AABBCCDDEEFF" match but a mix
        // of separators does not. Surrounding whitespace is allowed.
        final StringBuilder sb = new StringBuilder();
        sb.append("^\\s*");
        for (int i = 0; i < 6; i++) {
            sb.append("([0-9a-fA-F]{2})");
            if (i == 0) {
                sb.append("([\\s-:._]?)");
            } else if (i < 5) {
                sb.append("\\2");
            }
        }
        sb.append("\\s*$");

        MACREGEX = Pattern.compile(sb.toString());
    }

    public static String byteArrayToHexString(byte[] byteArray) {
        int capacity = 16;
        if (byteArray != null)
            capacity = byteArray.length * 2 + 2;
        StringBuilder stringBuilder = new StringBuilder(capacity);
        if (byteArray != null) {
            for (int index = 0; index < byteArray.length; index++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps exactly two: byte
                // 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff". A null
                // array yields "".
                stringBuilder.append(Integer.toString((byteArray[index] & MASK) + 0x100, RADIX).substring(1));
            }
        }
        return stringBuilder.toString();
    }

    public static byte[] hexStringToByteArray(String str) {
        int len = str.length();
        byte[] byteArray = new byte[len / 2];
        // "0aff" gives {0x0a, (byte) 0xff}; an odd-length string makes charAt(i + 1) throw
        // StringIndexOutOfBoundsException on the last digit.
        for (int i = 0; i < len; i += 2) {
            byteArray[i / 2] = (byte) ((Character.digit(str.charAt(i), RADIX) << 4) + Character.digit(str.charAt(i + 1), RADIX));
        }
        return byteArray;
    }

    public static boolean isMacAddress(String value) {
        return MACREGEX.matcher(value).matches();
    }

    public static String parseToIntervalTime(DateTime startDateTime, DateTime endDateTime) {
        String result;
        try {
            // Joda's Interval throws when end is before start, which lands in the fallback below.
            BaseInterval interval = new Interval(startDateTime, endDateTime);
            Period timer = new Period(interval.getStartMillis(), interval.getEndMillis(), interval.getChronology());
            // Fixed-width fields joined by ':' and '.' separators.
            PeriodFormatterBuilder pfb = new PeriodFormatterBuilder();

            // Zero fields still print, so separators always appear: 65,250 ms becomes "01:05.250".
            pfb.printZeroAlways();
            pfb.minimumPrintedDigits(2);

            pfb.appendMinutes();
            pfb.appendSeparator(":");

            pfb.appendSeconds();
            pfb.appendSeparator(".");

            pfb.appendMillis3Digit();
            result = pfb.toFormatter().print(timer);

        } catch (Exception e) {
            Plop.w("#Utils.parseToIntervalTime failed: ", e);
            // Any failure is logged as a warning and returns a zero reading in the same layout.
            result = "00:00.000";
        }
        return result;
    }

    public static byte[] removeFirstBytes(int bytesCountToRemove, byte[] originalPayload) {
        // A count equal to the length returns an empty array; a larger count makes copyOfRange
        // throw IllegalArgumentException.
        return Arrays.copyOfRange(originalPayload, bytesCountToRemove, originalPayload.length);
    }

    public static int uint16(byte[] be) {
        // {0x01, 0x02} gives 258.
        return ((be[0] & 0xff) << 8) | (be[1] & 0xff);
    }

    public static long uint32(byte[] be) {
        // The long mask on the first byte keeps the top byte from sign-extending: {0xff, 0, 0, 0}
        // gives 4278190080.
        return ((be[0] & 0xffL) << 24) | ((be[1] & 0xff) << 16) | ((be[2] & 0xff) << 8) | (be[3] & 0xff);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The low {@code length} bytes of {@code value}, most significant first.
     */
    public static byte[] intToByteArray(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // value 0x01020304 with length 2 gives {0x03, 0x04}.
            bytes[length - 1 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    public static int uint8(byte i) {
        return i & 0xFF;
    }

    public static final byte FLAG_LOCAL = (byte) 0x02;
    public static final byte FLAG_MCAST = (byte) 0x01;
    public static final int ETH_ALEN = 6;
}
