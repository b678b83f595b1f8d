package com.callebex.sdk.service.object;

/**
 * The doors' state a vehicle synthesis reports.
 */
public enum DoorsState {
    LOCKED, ALL_UNLOCKED
}
