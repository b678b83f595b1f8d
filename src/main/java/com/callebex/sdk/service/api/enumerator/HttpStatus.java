package com.callebex.sdk.service.api.enumerator;

/**
 * The HTTP outcome of an OTA backend call; HTTP_NO_NETWORK when no reply came at all.
 */
public enum HttpStatus {
    HTTP_OK, HTTP_BAD_REQUEST, HTTP_UNAUTHORIZED, HTTP_NOT_FOUND, HTTP_SERVER_ERROR, HTTP_NO_NETWORK;

    public static HttpStatus fromCode(int code) {
        if (code < 300) {
            return HTTP_OK;
        }
        switch (code) {
            case 400: return HTTP_BAD_REQUEST;
            case 401: return HTTP_UNAUTHORIZED;
            case 404: return HTTP_NOT_FOUND;
            default: return HTTP_SERVER_ERROR;
        }
    }
}
