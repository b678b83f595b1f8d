package com.solraria.kaas.core.security.vault.keystore;

/**
 * The two vault key pairs kept in the Android keystore: one usable only after OS (lock screen)
 * authentication, one usable without it.
 */
public enum KeyId {
    OS_AUTHENTICATION("kaas_vault_os_authentication"),
    NO_AUTHENTICATION("kaas_vault_no_authentication");

    private final String alias;

    KeyId(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /** Whether keyId carries the given option (each key id is one option). */
    public static boolean hasOption(KeyId option, KeyId keyId) {
        return option == keyId;
    }
}
