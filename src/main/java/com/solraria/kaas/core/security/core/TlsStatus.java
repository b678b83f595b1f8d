package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * An object of this class contains a TLS status code.
 * The value 0 means OK, negative values are errors.
 */
public final class TlsStatus {

    private final int value;

    private TlsStatus(int value) {
        this.value = value;
    }

    /**
          * Creates an {@link TlsStatus} object with the value provided as parameter.
     *
          * @param num number describes the value when creating this {@link TlsStatus} object
     *
          * @return {@link TlsStatus} object which represent the given value
     */
    public static TlsStatus of(int num) {
        return new TlsStatus(num);
    }

    /**
     * Compares this object to the specified object.
     * The result is true if and only if the argument is not null and is a {@link TlsStatus} object that contains the same int value as this object.
     *
     * @param obj obj the object to compare this {@link TlsStatus} object against.
     *
     * @return {@code true} if the given object represents an {@link TlsStatus} equivalent to this one, {@code false} otherwise.
     */
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // Unlike KeyStatus and ResultCode, an Integer with the same value is not equal; only
        // another TlsStatus is.
        if (getClass() != obj.getClass()) return false;
        final TlsStatus number = (TlsStatus) obj;
        return value == number.value;
    }

    /**
          * Returns a boolean value about the fact it represent a result OK or not.
     *
          * @return <code>true</code> if the value mean OK, <code>false</code> otherwise.
     */
    public boolean isOk() {
        // Only 0 is OK; any nonzero value, positive ones included, counts as failure.
        return value == 0;
    }

    /**
     * Returns a hash code for this {@link TlsStatus} object.
     * @return int
     */
    @Override
    public int hashCode() {
        // Objects.hash of one int gives 31 plus the value, so 0 hashes to 31 and -3 to 28.
        return Objects.hash(value);
    }

    /**
          * Returns the int value that represents this {@link TlsStatus}.
     *
          * @return the value of this object.
     */
    public int getValue() {
        return value;
    }


    /**
          * Returns a {@link String} object describing this status' value.
     *
          * @return a string representation of the value of this object.
     */
    @Override
    public String toString() {
        // Codes 0 to -3 are named; any other value, such as -4 or 1, prints "Unknown error".
        switch (value) {
            case 0:
                return "OK";
            case -1:
                return "Error";
            case -2:
                return "Invalid key";
            case -3:
                return "Tls alert";
            default:
                return "Unknown error";
        }
    }
}
