package com.solraria.kaas.library.external;

/**
 * The outcome of KAAS#revokeVirtualKey.
 */
public enum RevokeVirtualKeyResult {
    OK,
    REVOCATION_FAILED
}
