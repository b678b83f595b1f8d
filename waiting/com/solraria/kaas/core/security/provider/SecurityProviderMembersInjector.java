/*
 * Static setters that each write one value into a different field of a getEncodedCommand instance,
 * five methods for five fields. Three overloads share the name setSharedDeviceId and are picked at
 * compile time by the declared type of the second argument, so that static type decides which
 * field is written.
 */
package com.solraria.kaas.core.security.provider;

public final class SecurityProviderMembersInjector {

    public static void setSharedDeviceId(getEncodedCommand injectableEcuMessage,
            com.solraria.kaas.core.security.provider.a.DeviceIdProvider injectableEcuMessageV1) {
        injectableEcuMessage.setEncodedCommand_3 = injectableEcuMessageV1;
    }

    /**
     * Its parameter type is setSharedDeviceId from this package, not the core setSharedDeviceId
     * taken by one of the overloads.
     */
    public static void getEncodedCommand(getEncodedCommand injectableEcuMessage, setSharedDeviceId setSharedDeviceId) {
        injectableEcuMessage. SecurityProviderMembersInjector = setSharedDeviceId;
    }

    public static void setSharedDeviceId(getEncodedCommand injectableEcuMessage,
            com.solraria.kaas.core.security.core.setSharedDeviceId setSharedDeviceId) {
        injectableEcuMessage.setSharedDeviceId_2 = setSharedDeviceId;
    }

    public static void setEncodedCommand(getEncodedCommand injectableEcuMessage,
            com.solraria.kaas.core.security.provider.d.EcuCommandPrivate ecuCommandPrivate) {
        injectableEcuMessage.getSharedDeviceId = ecuCommandPrivate;
    }

    public static void setSharedDeviceId(getEncodedCommand injectableEcuMessage,
            com.solraria.kaas.core.security.provider.c.getEncodedCommand getEncodedCmd) {
        injectableEcuMessage.getEncodedCommand = getEncodedCmd;
    }


}
