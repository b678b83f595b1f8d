package com.solraria.kaas.core.security.provider;

public final class EcuCommandPrivate {

    public static void setSharedDeviceId(getEncodedCommand injectableEcuMessage,
            com.solraria.kaas.core.security.provider.a.EcuCommandPrivate injectableEcuMessageV1) {
        injectableEcuMessage.setEncodedCommand_3 = injectableEcuMessageV1;
    }

    public static void getEncodedCommand(getEncodedCommand injectableEcuMessage, setSharedDeviceId setSharedDeviceId) {
        injectableEcuMessage. EcuCommandPrivate = setSharedDeviceId;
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
