package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * An object of this class contains a buffer status code.
 * The value 0 means OK, negative values are errors.
 */
public final class BufferStatus {
    private final int value;
    private BufferStatus(int value) {
        this.value = value;
    }
    /**
     * Returns a new instance on each call; compare with equals.
     */
    public static BufferStatus of(int status) {
        return new BufferStatus(status);
    }

    public boolean isSuccessful() {
        return value == 0;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Only another BufferStatus can be equal; an Integer with the same value is not.
        if (obj == null || getClass() != obj.getClass()) return false;
        final BufferStatus rhs = (BufferStatus) obj;
        if (this.value != rhs.value) return false;
        return true;
    }

    /**
          * Returns a hash code for this {@link BufferStatus} object.
     *
          * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.value);
    }

    /**
          * Returns a {@link String} object describing this {@link BufferStatus}.
     *
          * @return a string representation of the value of this object.
     */
    @Override
    public String toString() {
        // Only 0 and -1 are named; any other negative or positive value prints "Unknown error".
        switch (value) {
        case 0:
            return "OK";
        case -1:
            return "Buffer error";
        default:
            return "Unknown error";
        }
    }
}
