/*
 * Builds the security objects the dependency graph needs. Each method marked @Singleton constructs
 * one instance from the stored Context, the stored int, or an injected core.setSharedDeviceId. The
 * storage method tries EncryptedStorage first; if that construction fails, it loads a replacement
 * class by reflection using the same Context. Checked exceptions from either path leave through
 * sneakyThrow unchanged.
 */
package com.solraria.kaas.core.security.d.e.a;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.solraria.kaas.core.security.provider.a.EncryptedStorage;
import com.solraria.kaas.core.security.provider.a.getId;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

/**
 * Module for security providers.
 */
public class SecurityProviderModule {

    public final Context context;
    /**
     * Passed unchanged to KeystoreVault, which stores it as the number of seconds a key that needs
     * OS authentication stays usable after the user authenticates.
     */
    public final int vaultId;

    public SecurityProviderModule(Context context, int vaultId) {
        this.context = context;
        this.vaultId = vaultId;
    }

    @Singleton
    public com.solraria.kaas.core.security.provider.c.getEncodedCommand SecurityProviderModule(
            com.solraria.kaas.core.security.core.setSharedDeviceId sharedDeviceId) {
        return new com.solraria.kaas.core.security.provider.c.setSharedDeviceId(sharedDeviceId);
    }

    @Singleton
    public Vault getEncodedCommand() {
        return new com.solraria.kaas.core.security.provider.vault.KeystoreVault(vaultId);
    }

    @Singleton
    public com.solraria.kaas.core.security.provider.a.setSharedDeviceId getSharedDeviceId() {
        try {
            try {
                // Construction can fail with a GeneralSecurityException or IOException. Only those
                // two reach the reflective fallback; any other exception propagates.
                return new EncryptedStorage(context);
            } catch (GeneralSecurityException | IOException e) {
                Plop.e(e);
                // Fall back to a provider class resolved at runtime
                try {
                    Object[] args = {context};
                    return (com.solraria.kaas.core.security.provider.a.setSharedDeviceId) ((Class) com.solraria.kaas.core.security.provider.a.setEncodedCommand.EcuCommandPrivate((char) Color.green(0),
                            TextUtils.getTrimmedLength("") + 63, ViewConfiguration.getMaximumFlingVelocity() >> 16))
                            .getDeclaredConstructor(Context.class).newInstance(args);
                } catch (Throwable reflectionError) {
                    // Reflection wraps a constructor failure in an InvocationTargetException, so
                    // its cause is rethrown to surface the real error. A failure without a cause
                    // is rethrown as it is.
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and
            // checked exceptions reach the caller undeclared and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Singleton
    public getId setEncodedCommand() {
        return new getId(context);
    }

    @Singleton
    public com.solraria.kaas.core.security.core.setSharedDeviceId setSharedDeviceId() {
        return new com.solraria.kaas.core.security.core.setSharedDeviceId();
    }

    @Singleton
    public com.solraria.kaas.core.security.provider.d.EcuCommandPrivate setEncodedCommand(
            com.solraria.kaas.core.security.core.setSharedDeviceId sharedDeviceId) {
        return new com.solraria.kaas.core.security.provider.d.setSharedDeviceId(sharedDeviceId);
    }

    /**
     * Returns its argument unchanged, exposing the setEncodedCommand implementation under the
     * provider.setSharedDeviceId type. No instance is created here.
     */
    public com.solraria.kaas.core.security.provider.setSharedDeviceId setSharedDeviceId(
            com.solraria.kaas.core.security.provider.setEncodedCommand securityProvider) {
        return securityProvider;
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
