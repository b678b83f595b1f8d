package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * An object of this class is a combination of value representing the value of the {@link AuthenticationStatus} and {@link DesfireError} objects.
 * The {@link #authenticationStatus()} method allows to know the status of the DESFire authentication (on-going, completed, ...).
 * The {@link #error()} method allows to know the error which occur to make failed the authentication process.
 */
public final class DesfireStatus {
    private final AuthenticationStatus authenticationStatus;
    private final DesfireError error;

    private DesfireStatus(AuthenticationStatus authenticationStatus, DesfireError error) {
        this.authenticationStatus = authenticationStatus;
        this.error = error;
    }

    /**
     * Returns the value of the {@link AuthenticationStatus} object which is contained in this {@link DesfireStatus} object.
     *
     * @return the value of the {@link AuthenticationStatus} object which is contained in this {@link DesfireStatus} object.
     */
    public AuthenticationStatus authenticationStatus() {
        return authenticationStatus;
    }

    /**
     * Returns the value of the {@link DesfireError} object which is contained in this {@link DesfireStatus} object.
     *
     * @return the value of the {@link DesfireError} object which is contained in this {@link DesfireStatus} object.
     */
    public DesfireError error() {
        return error;
    }

    /**
     * Compares this object with the specified object.
     * The result is true if and only if the argument is not null and is a {@link DesfireStatus} object with equal {@link AuthenticationStatus} and {@link DesfireError} values.
     *
     * @param obj the object to compare this {@link DesfireStatus} object against.
     * @return {@code true} if the given object represents an {@link DesfireStatus} ({@link AuthenticationStatus} and {@link DesfireError} objects) equivalent
     *         to this one, {@code false} otherwise.
     */
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "RedundantIfStatement"})
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final DesfireStatus rhs = (DesfireStatus) obj;
        // Enum constants are singletons, so these equals calls compare identity.
        if (!authenticationStatus.equals(rhs.authenticationStatus)) return false;
        if (!error.equals(rhs.error)) return false;
        return true;
    }

    /**
     * Returns a hash code for this {@link DesfireStatus} object.
     *
     * @return a hash code value for this {@link DesfireStatus}.
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal statuses share a hash.
        return Objects.hash(authenticationStatus, error);
    }

    /**
     * Returns a {@link String} object representing this {@link DesfireStatus}.
     *
     * @return a string representation of this {@link DesfireStatus} object.
     */
    @Override
    public String toString() {
        return String.format("Desfire status : %s - Error : %s", authenticationStatus.toString(), error.toString());
    }

    /**
     * Creates a {@link DesfireStatus} object with the values provided as parameters : {@param authenticationStatus} and {@param error}.
     *
     * @param authenticationStatus is an {@link AuthenticationStatus} object which describe when creating this object. It describe the status of the DESFire (AES) authentication SmartLink process.
     * @param error describe when creating this {@link DesfireStatus} object. It describes the error log when DESFire SmartLink process failed.
     * @return {@link DesfireStatus} object which represent the given values ({@param authenticationStatus} and {@param error}}.
     */
    public static DesfireStatus of(AuthenticationStatus authenticationStatus, DesfireError error) {
        // No null check here: equals and toString dereference both fields, so pass non-null
        // values; only hashCode tolerates null.
        return new DesfireStatus(authenticationStatus, error);
    }

    /**
     * The {@link AuthenticationStatus} object set represents the status of a DESFire (AES) authentication SmartLink process.
     */
    public enum AuthenticationStatus {
        AUTHENTICATION_ONGOING(0),
        AUTHENTICATION_COMPLETED(1),
        AUTHENTICATION_FAILED(2),
        AUTHENTICATION_CLOSED(3),
        AUTHENTICATION_UNKNOWN(99);

        private Integer code;

        AuthenticationStatus(Integer code) {
            this.code = code;
        }

        /**
         * Linear scan over the constants; any unlisted code, such as 4, maps to
         * AUTHENTICATION_UNKNOWN, as does 99 itself.
         */
        public static AuthenticationStatus fromCode(int code) {
            for (AuthenticationStatus type : AuthenticationStatus.values()) {
                // The Integer field is unboxed here, so this compares numbers rather than
                // references.
                if (type.code == code) return type;
            }
            return AUTHENTICATION_UNKNOWN;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // fromCode on the constant's own code gives back this constant only while every code
            // is unique; with a duplicate, the later constant would print the earlier one's text.
            switch (fromCode(this.code)) {
                case AUTHENTICATION_ONGOING:
                    return "Authentication on-going";
                case AUTHENTICATION_COMPLETED:
                    return "Authentication completed";
                case AUTHENTICATION_FAILED:
                    return "Authentication failed";
                case AUTHENTICATION_CLOSED:
                    return "Authentication closed";
                case AUTHENTICATION_UNKNOWN:
                default:
                    return "Authentication status unknown";
            }
        }
    }

    /**
     * The {@link DesfireError} object set represents the possible error that can occur during the DESFire (AES) SmartLink process.
     */
    public enum DesfireError {
        NO_ERROR(0),
        DATA_TO_BIG(10),
        WRONG_RA_RECEIVED(11),
        INVALID_FUNCTION_CODE(12),
        MBEDTLS_ERROR(13),
        AUTHENTICATION_ALREADY_ONGOING(14),
        UNKNOWN_ERROR(99);

        private Integer code;

        DesfireError(Integer code) {
            this.code = code;
        }

        /**
         * Codes 1 to 9 and any other unlisted value map to UNKNOWN_ERROR, so an unmapped code and
         * an explicit 99 look the same.
         */
        public static DesfireError fromCode(int code) {
            for (DesfireError type : DesfireError.values()) {
                // Unboxes the Integer field, so the comparison is numeric.
                if (type.code == code) return type;
            }
            return UNKNOWN_ERROR;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            switch (fromCode(this.code)) {
                case NO_ERROR:
                    return "No error.";
                case DATA_TO_BIG:
                    return "Data received is to big.";
                case WRONG_RA_RECEIVED:
                    return "Ra (random generated by SDK) is not that one expected.";
                case INVALID_FUNCTION_CODE:
                    return "Function code is invalid.";
                case MBEDTLS_ERROR:
                    return "One of mbedtls function throw an error.";
                case AUTHENTICATION_ALREADY_ONGOING:
                    return "Authentication already ongoing.";
                // Also covers UNKNOWN_ERROR, which has no case of its own and prints "Unknown".
                default:
                    return "Unknown";
            }
        }
    }
}
