package com.solraria.kaas.library.external;

/**
 * Whether KAAS#scan found the box of the selected virtual key before its timeout.
 */
public enum ScanResult {
    VISIBLE,
    NOT_VISIBLE
}
