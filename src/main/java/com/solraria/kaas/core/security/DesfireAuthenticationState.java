package com.solraria.kaas.core.security;

/**
 * Public form of the Desfire authentication state: status and error. The constant names are those
 * of the core's DesfireStatus enums, because callers convert them by name (valueOf(getName())).
 */
public final class DesfireAuthenticationState {

    public enum AuthenticationStatus {
        AUTHENTICATION_ONGOING, AUTHENTICATION_COMPLETED, AUTHENTICATION_FAILED, AUTHENTICATION_CLOSED, AUTHENTICATION_UNKNOWN
    }

    public enum AuthenticationError {
        NO_ERROR, DATA_TO_BIG, WRONG_RA_RECEIVED, INVALID_FUNCTION_CODE, MBEDTLS_ERROR, AUTHENTICATION_ALREADY_ONGOING, UNKNOWN_ERROR
    }

    private final AuthenticationStatus status;
    private final AuthenticationError error;

    private DesfireAuthenticationState(AuthenticationStatus status, AuthenticationError error) {
        this.status = status;
        this.error = error;
    }

    public static DesfireAuthenticationState build(AuthenticationStatus status, AuthenticationError error) {
        return new DesfireAuthenticationState(status, error);
    }

    public AuthenticationStatus getStatus() {
        return status;
    }

    public AuthenticationError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "DesfireAuthenticationState{status=" + status + ", error=" + error + '}';
    }
}
