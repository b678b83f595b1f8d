package com.solraria.kaas.library.external;

/**
 * Names the virtual key that KAAS#revokeVirtualKey revokes.
 */
public class RevokeVirtualKeyRequest {

    private final String id;

    public RevokeVirtualKeyRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
