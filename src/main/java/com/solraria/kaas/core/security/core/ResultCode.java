package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * An object of this class contains a return code.
 * The value 0 means OK.
 */
public final class ResultCode {
    private final int code;

    private ResultCode(int code) {
        this.code = code;
    }

    /**
          * Creates an {@see ResultCode} object with the value provided as parameter.
     *
          * @param code describe when creating this {@see ResultCode} object.
     *
          * @return {@see ResultCode} object which represent the given value.
     */
    public static ResultCode of(int code) {
        // Each call returns a new instance, so compare with equals, never ==.
        return new ResultCode(code);
    }

    /**
     *  Compares this object to the specified object.
     *  The result is true if and only if the argument is not null and is a {@link ResultCode} or an Integer object that contains the same int value as this object.
     *
     * @param obj obj the object to compare this ResultCode against.
     *
     * @return {@code true} if the given object represents an {@see ResultCode}
     *          equivalent to this {@see ResultCode}, {@code false} otherwise.
     */

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // An Integer with the same value also counts as equal, so ResultCode.of(3) equals Integer
        // 3.
        if (obj instanceof Integer) {
            final ResultCode number = ResultCode.of((Integer) obj);
            return code == number.code;
        }

        if (getClass() != obj.getClass()) return false;
        final ResultCode number = (ResultCode) obj;
        return code == number.code;
    }

    /**
          * Returns a boolean value about the fact it represent a result OK or not.
          *
          * @return {@code true} if the value mean OK, {@code false} otherwise.
     */
    public boolean isOk() {
        return code == 0;
    }

    /**
     * Returns a hash code for this {@link ResultCode} object.
     *
     * @return a hash code value for this object.
     */

    @Override
    public int hashCode() {
        // Equal codes give equal hashes: Objects.hash of one int is 31 plus the code, so 0 hashes
        // to 31.
        return Objects.hash(code);
    }

    /**
          * Returns a {@link String} object representing this {@link ResultCode}.
          * The value 0 gives "OK", any other value gives "Unknown error".
     *
          * @return a string representation of this object.
     */
    @Override
    public String toString() {
        // Only 0 has a name; every other code, negative or positive, prints "Unknown error".
        switch (code) {
            case 0:
                return "OK";
            default:
                return "Unknown error";
        }
    }
}
