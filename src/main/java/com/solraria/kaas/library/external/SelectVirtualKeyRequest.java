package com.solraria.kaas.library.external;

/**
 * Names the virtual key that KAAS#selectVirtualKey selects, by the key itself or by its id.
 */
public class SelectVirtualKeyRequest {

    private VirtualKey virtualKey;
    private String virtualKeyId;

    private SelectVirtualKeyRequest() {
    }

    public static SelectVirtualKeyRequest fromVirtualKeyId(String virtualKeyId) {
        SelectVirtualKeyRequest request = new SelectVirtualKeyRequest();
        request.virtualKeyId = virtualKeyId;
        return request;
    }

    public VirtualKey getVirtualKey() {
        return virtualKey;
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }
}
