package com.solraria.kaas.core.repository;

/**
 * Outcome of revoking a virtual key at the backend, before it is mapped to the public result.
 */
public enum VirtualKeyRevocationResult {
    SUCCESSFUL
}
