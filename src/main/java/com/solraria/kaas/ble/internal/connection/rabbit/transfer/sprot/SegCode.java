/*
 * Lists one-byte request codes (0-3) and response codes (16-22), and maps raw values back to
 * constants.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

public enum SegCode {

    REQUEST_READ((byte) 0),
    REQUEST_WRITE((byte) 1),
    REQUEST_READ_NOTIFY((byte) 2),
    REQUEST_NOTIFY((byte) 3),
    RESPONSE_OK((byte) 16),
    RESPONSE_NOT_ALLOWED((byte) 17),
    RESPONSE_BAD_MESSAGE((byte) 18),
    RESPONSE_FILE_ERROR((byte) 19),
    RESPONSE_INTERNAL_ERROR((byte) 20),
    RESPONSE_WRONG_SEQUENCE_NUMBER((byte) 21),
    RESPONSE_INVALID_RESOURCE((byte) 22),

    UNKNOWN((byte) 255);

    private final byte code;

    SegCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns true for the four REQUEST_ constants and also for RESPONSE_OK; every other code
     * gives false.
     */
    public boolean isRequest() {

        boolean ret;

        switch (this) {

            case REQUEST_READ:
            case REQUEST_WRITE:
            case REQUEST_READ_NOTIFY:
            case REQUEST_NOTIFY:
            case RESPONSE_OK:
                ret = true;
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }

    public boolean isSuccessful() {
        return this == RESPONSE_OK;
    }

    /**
     * Linear scan comparing the signed byte code with the int argument. UNKNOWN stores (byte) 255,
     * which is -1, so any value with no match, including 255, falls back to UNKNOWN through the
     * final return.
     */
    public static SegCode valueOf(int code) {
        for(SegCode item : SegCode.values()) {
            if(item.code == code) {
                return item;
            }
        }
        return UNKNOWN;
    }

}
