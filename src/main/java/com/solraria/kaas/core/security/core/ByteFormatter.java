package com.solraria.kaas.core.security.core;

/**
 * Formats byte arrays as hex text for the security core's verbose logs.
 */
final class ByteFormatter {
    private ByteFormatter() {
    }

    static String format(byte[] data) {
        if (data == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
