package com.solraria.kaas.core.security.controller.storage;

/**
 * Resolves the fallback key storage class, whose name the code keeps hidden. The hidden name is
 * not decoded here, so nothing is resolved: the fallback fails and the module rethrows.
 */
public final class ClassResolver {

    private ClassResolver() {
    }

    public static Object resolve(char first, int offset, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException("fallback key storage class name is hidden and not decoded");
    }
}
