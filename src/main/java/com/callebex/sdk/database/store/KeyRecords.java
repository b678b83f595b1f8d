package com.callebex.sdk.database.store;

/**
 * Held by KeySync beside the other stores; KeySync reaches the rows through static calls, so no
 * member of this one is used.
 */
public class KeyRecords {
}
