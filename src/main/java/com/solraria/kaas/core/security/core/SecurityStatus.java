package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * An object of this class contains a security status code.
 * The value 0 means OK, negative values are errors.
 */
public final class SecurityStatus {
    private final int value;

    private SecurityStatus(int value) {
        this.value = value;
    }
    public static SecurityStatus of(int status) {
        return new SecurityStatus(status);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Unlike KeyStatus, an Integer is never equal here; only another SecurityStatus with the
        // same value is.
        if (obj == null || getClass() != obj.getClass()) return false;
        final SecurityStatus rhs = (SecurityStatus) obj;
        if (this.value != rhs.value) return false;
        return true;
    }

    /**
     * Returns a hash code for this {@link SecurityStatus} object.
     *
     * @return a hash code value for this {@link SecurityStatus} object.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.value);
    }

    @Override
    public String toString() {
        // Only 0, -1, -2 and -4 are named; every other value, -3 included, prints "Unknown error".
        switch (value) {
            case 0:
                return "OK";
            case -1:
                return "Buffer error";
            case -2:
                return "Decrypt data error";
            case -4:
                return "Tls alert error";
            default:
                return "Unknown error";
        }
    }
}
