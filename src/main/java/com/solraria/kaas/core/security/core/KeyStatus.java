package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * An object of this class contains a code representing the status of a key.
 */
public final class KeyStatus {
    private final int value;
    private KeyStatus(int value) {
        this.value = value;
    }

    /**
          * Creates an {@see KeyStatus} object with the value provided as parameter.
     *
          * @param num number describes the value when creating this {@see KeyStatus} object.
     *
          * @return {@see KeyStatus} object which represent the given value.
     */
    public static KeyStatus of(int num) {
        // Returns a new instance on each call; compare with equals.
        return new KeyStatus(num);
    }

    /**
     * Compares this object with the specified object.
     * The result is true if and only if the argument is not <code>null</code> and is
     * a {@link KeyStatus} or an Integer object that contains the same value as this object.
     *
     * @param obj obj the object to compare this {@link KeyStatus} against.
     * @return {@code true} if the given object represents an {@link KeyStatus} equivalent
     *          to this {@link KeyStatus} object, {@code false} otherwise.
     */
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // An Integer with the same value counts as equal, so KeyStatus.of(-2) equals Integer -2;
        // any other type, Long included, is unequal.
        if (obj instanceof Integer) {
            final KeyStatus number = KeyStatus.of((Integer) obj);
            return value == number.value;
        }

        if (getClass() != obj.getClass()) return false;
        final KeyStatus number = (KeyStatus) obj;
        return value == number.value;
    }

    /**
     * Returns a hash code for this {@link KeyStatus} object.
     *
     * @return a hash code value for this {@link KeyStatus} object.
     */
    @Override
    public int hashCode() {
        // Equal values give equal hashes; Objects.hash of one int is 31 plus the value, so -2
        // hashes to 29.
        return Objects.hash(value);
    }

    /**
          * Returns the int value that represents this {@link KeyStatus}.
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
        // Only 0, -1 and -2 are named; any other value prints "Unknown error".
        switch (value) {
            case 0:
                return "OK";
            case -1:
                return "Invalid";
            case -2:
                return "Invalid key";
            default:
                return "Unknown error";
        }
    }
}
