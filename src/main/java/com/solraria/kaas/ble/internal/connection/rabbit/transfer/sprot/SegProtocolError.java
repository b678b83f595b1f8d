/*
 * Error kinds with readable messages, derived from response codes. valueOf maps each RESPONSE_
 * SegCode to its matching constant and RESPONSE_OK to NO_ERROR, and maps every request code or
 * UNKNOWN to UNKNOWN.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

public enum SegProtocolError {

    NO_ERROR("No error"),
    NOT_ALLOWED("Not allowed"),
    BAD_MESSAGE("Bad message"),
    FILE_ERROR("File error"),
    INTERNAL_ERROR("Internal error"),
    WRONG_SEQUENCE_NUMBER("Wrong sequence number"),
    INVALID_RESOURCE("Invalid resource name"),
    UNKNOWN("Unknown error");

    private final String message;

    SegProtocolError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only NO_ERROR counts as success, in line with SegCode.isSuccessful, which is true only for
     * RESPONSE_OK.
     */
    public boolean isSuccessful() {
        return this == NO_ERROR;
    }

    /**
     * This overload takes a SegCode and sits beside the enum's built-in valueOf(String); a null
     * code throws NullPointerException when the switch evaluates it.
     */
    public static SegProtocolError valueOf(SegCode code) {

        SegProtocolError ret;

        switch (code) {

            case RESPONSE_OK:
                ret = NO_ERROR;
                break;

            case RESPONSE_NOT_ALLOWED:
                ret = NOT_ALLOWED;
                break;

            case RESPONSE_BAD_MESSAGE:
                ret = BAD_MESSAGE;
                break;

            case RESPONSE_FILE_ERROR:
                ret = FILE_ERROR;
                break;

            case RESPONSE_INTERNAL_ERROR:
                ret = SegProtocolError.INTERNAL_ERROR;
                break;

            case RESPONSE_WRONG_SEQUENCE_NUMBER:
                ret = WRONG_SEQUENCE_NUMBER;
                break;

            case RESPONSE_INVALID_RESOURCE:
                ret = INVALID_RESOURCE;
                break;

            case REQUEST_READ:
            case REQUEST_WRITE:
            case REQUEST_READ_NOTIFY:
            case REQUEST_NOTIFY:
            case UNKNOWN:
            default:
                ret = UNKNOWN;
                break;
        }

        return ret;
    }
}
