package com.solraria.kaas.core.repository.entity;

/**
 * Kind of vehicle box a virtual key is for, as the backend names it (shared_device_module_type).
 */
public enum ModuleType {
    RABBIT,
    SAE,
    RCK,
    RCK_2,
    MOUSE;

    /**
     * Maps the backend's name to the constant; an unknown or missing name gives null.
     */
    public static ModuleType fromString(String name) {
        for (ModuleType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
