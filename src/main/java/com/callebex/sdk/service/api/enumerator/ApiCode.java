package com.callebex.sdk.service.api.enumerator;

/**
 * Why an OTA call failed: the backend's error code, or the SDK's own.
 */
public enum ApiCode {
    ERROR_SDK_OBJECT_NOT_FOUND, ERROR_SDK_NOT_AUTHENTICATED, ERROR_SERVER, ERROR_NETWORK;

    /** Reads the backend's "code" field; an unknown or absent one counts as a server error. */
    public static ApiCode fromName(String name) {
        for (ApiCode c : values()) {
            if (c.name().equals(name)) {
                return c;
            }
        }
        return ERROR_SERVER;
    }
}
