/*
 * Builds the security object graph from one SecurityModule and fills the fields of a
 * SecurityControllerImpl. Builder.setDevice stores the module, and build checks that it was set
 * before passing it to the private constructor. The constructor wraps each module factory in a
 * DoubleCheck, whose get creates the object on the first call and returns that same object
 * afterwards. The signer and encryptor factories receive the key provider, so they use the same
 * core instance that inject hands to the key manager and the controller. Calling inject again
 * repeats the cached objects, but it builds a new DefaultKeyManager each time.
 */
package com.solraria.kaas.core.security.internal.di.component;

import com.solraria.kaas.core.security.c.SecurityControllerImpl;
import com.solraria.kaas.core.security.c.d.SecureSession;
import com.solraria.kaas.core.security.contactless.desfire.DesfireAuthenticator;
import com.solraria.kaas.core.security.controller.DefaultKeyManager;
import com.solraria.kaas.core.security.controller.storage.IdStore;
import com.solraria.kaas.core.security.controller.storage.KeyStorage;
import com.solraria.kaas.core.security.core.RxSecurityCore;
import com.solraria.kaas.core.security.internal.di.module.ProvideEncryptorFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideIdStoreFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideKeyManagerFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideKeyProviderFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideKeyStorageFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideSessionManagerFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideSignerFactory;
import com.solraria.kaas.core.security.internal.di.module.SecurityModule;
import com.solraria.kaas.core.security.storage.preferences.DeviceIdUpdaterFactory;
import com.solraria.kaas.core.security.vault.keystore.KeystoreManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Hand-written component of the security graph (no generated one exists): the SecurityModule's
 * providers, each kept once per component, injected into the SecurityControllerImpl.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerSecurityComponent implements SecurityComponent {
    // The providers are raw, so every get in inject needs a cast; a provider that yields another
    // type fails there with ClassCastException.
    private final SecurityModule module;
    private final Provider keyProvider;
    private final Provider sessionManagerProvider;
    private final Provider keyStorageProvider;
    private final Provider idStoreProvider;
    private final Provider signerProvider;
    private final Provider encryptorProvider;

    private DaggerSecurityComponent(SecurityModule module) {
        this.module = module;
        // The one core is shared by the TLS session, the DESFire authenticator and the key manager.
        keyProvider = DoubleCheck.provider(ProvideKeyProviderFactory.create(module));
        sessionManagerProvider = DoubleCheck.provider(ProvideSessionManagerFactory.create(module));
        keyStorageProvider = DoubleCheck.provider(ProvideKeyStorageFactory.create(module));
        idStoreProvider = DoubleCheck.provider(ProvideIdStoreFactory.create(module));
        // keyProvider has to be assigned before these two lines, since both factories are given
        // it.
        signerProvider = DoubleCheck.provider(ProvideSignerFactory.create(module, keyProvider));
        encryptorProvider = DoubleCheck.provider(ProvideEncryptorFactory.create(module, keyProvider));
    }

    @Override
    public void inject(SecurityControllerImpl target) {
        // The DefaultKeyManager itself is not cached, so each inject call creates a new one, but
        // its three arguments are the cached instances.
        target.keyStoreController = ProvideKeyManagerFactory.create(module,
                new DefaultKeyManager((KeystoreManager) sessionManagerProvider.get(),
                        (KeyStorage) keyStorageProvider.get(), (RxSecurityCore) keyProvider.get()));
        target.ecuCommandPrivate = (RxSecurityCore) keyProvider.get();
        target.sharedDeviceStore = (DesfireAuthenticator) signerProvider.get();
        target.secretStore = (SecureSession) encryptorProvider.get();
        // keyStorageProvider.get() returns the same storage that was given to the key manager
        // above.
        target.certificateStore = DeviceIdUpdaterFactory.create((IdStore) idStoreProvider.get(),
                (KeyStorage) keyStorageProvider.get());
    }

    /** Builds a {@link DaggerSecurityComponent} from a {@link SecurityModule}. */
    public static final class Builder {
        private SecurityModule device;

        public Builder() {
        }

        public SecurityComponent build() {
            // Throws IllegalStateException when setDevice was never called.
            Preconditions.checkBuilderRequirement(this.device, SecurityModule.class);
            return new DaggerSecurityComponent(this.device);
        }

        public Builder setDevice(SecurityModule device) {
            // A null module fails here with NullPointerException, not later in build.
            Objects.requireNonNull(device);
            this.device = device;
            return this;
        }
    }
}
