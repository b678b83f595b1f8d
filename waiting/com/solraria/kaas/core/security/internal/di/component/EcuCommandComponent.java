/*
 * Wires a SecurityEngine's dependencies from one SecurityModule. The constructor wraps each module
 * factory in a DoubleCheck provider, so each dependency is built lazily on its first get and then
 * reused for the life of the component. inject reads those providers and hands the results to
 * SecurityEngineInjector. On each call it also builds a new SecurityContext and a new crypto
 * object from the cached parts. The nested Builder must receive a module before build.
 */
package com.solraria.kaas.core.security.internal.di.component;

import com.solraria.kaas.core.security.core.SecurityCore;
import com.solraria.kaas.core.security.engine.SecurityContext;
import com.solraria.kaas.core.security.engine.SecurityEngine;
import com.solraria.kaas.core.security.engine.SecurityEngineInjector;
import com.solraria.kaas.core.security.engine.crypto.CryptoConfig;
import com.solraria.kaas.core.security.engine.crypto.CryptoFactory;
import com.solraria.kaas.core.security.engine.crypto.CryptoStore;
import com.solraria.kaas.core.security.engine.session.SessionHandler;
import com.solraria.kaas.core.security.engine.storage.StorageManager;
import com.solraria.kaas.core.security.engine.transport.TransportHandler;
import com.solraria.kaas.core.security.internal.di.module.ProvideCryptoConfigFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideCryptoStoreFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideSecurityContextFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideSecurityCoreFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideSessionHandlerFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideStorageManagerFactory;
import com.solraria.kaas.core.security.internal.di.module.ProvideTransportHandlerFactory;
import com.solraria.kaas.core.security.internal.di.module.SecurityModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Objects;

import javax.inject.Provider;

public final class EcuCommandComponent implements SecurityComponent {
    /**
     * Each provider is a DoubleCheck wrapper, so repeated get calls, including calls across
     * several inject calls, return one shared instance.
     */
    private Provider<SecurityCore> ecuCommandProvider;
    private Provider<TransportHandler> sharedDeviceProvider;
    private Provider<SessionHandler> encodedDeviceProvider;
    private Provider<StorageManager> idProvider;
    private Provider<CryptoStore> serialNumberProvider;
    private Provider<CryptoConfig> messageIdProvider;
    /**
     * Kept as a field so that inject can still pass the module to ProvideSecurityContextFactory
     * after construction.
     */
    private final SecurityModule device;

    private EcuCommandComponent(SecurityModule device) {
        this.device = device;
        // The SecurityCore provider is created first because the transport and session handler
        // factories take it as an input, so both handlers share the one memoized core.
        this.ecuCommandProvider =
                DoubleCheck.provider(ProvideSecurityCoreFactory.create(device));
        this.sharedDeviceProvider =
                DoubleCheck.provider(ProvideTransportHandlerFactory.create(device,
                                ecuCommandProvider));
        this.encodedDeviceProvider =
                DoubleCheck.provider(ProvideSessionHandlerFactory.create(device,
                                ecuCommandProvider));
        this.idProvider =
                DoubleCheck.provider(ProvideStorageManagerFactory.create(device));
        this.serialNumberProvider =
                DoubleCheck.provider(ProvideCryptoStoreFactory.create(device));
        this.messageIdProvider =
                DoubleCheck.provider(ProvideCryptoConfigFactory.create(device));
    }

    @Override
    public final void inject(SecurityEngine ecuCmdPrivate) {
         SecurityEngineInjector.injectTransportHandler(ecuCmdPrivate, this.sharedDeviceProvider.get());
         SecurityEngineInjector.injectSessionHandler(ecuCmdPrivate, this.encodedDeviceProvider.get());
         // A new SecurityContext is assembled on every inject from the cached storage manager,
         // crypto store and core, then passed through the module's provide method. The context
         // object is new each time even though its parts are shared.
         SecurityEngineInjector.injectSecurityContext(ecuCmdPrivate,
                ProvideSecurityContextFactory.provide(
                        this.device,
                        new SecurityContext(
                            this.idProvider.get(),
                            this.serialNumberProvider.get(),
                            this.ecuCommandProvider.get())));
         SecurityEngineInjector.injectSecurityCore(ecuCmdPrivate, this.ecuCommandProvider.get());
         // The crypto object is also created on each call, by CryptoFactory, from the cached
         // config and the same CryptoStore that the context received.
         SecurityEngineInjector.injectCrypto(ecuCmdPrivate,
                CryptoFactory.create(
                        this.messageIdProvider.get(),
                        this.serialNumberProvider.get()));
    }

    /** Builds an {@link EcuCommandComponent} from a {@link SecurityModule}. */
    public static final class Builder {
        private SecurityModule device;

        public Builder() {
        }

        /**
         * checkBuilderRequirement throws IllegalStateException when setDevice was never called, so
         * no component can be built without a module.
         */
        public final SecurityComponent build() {
            Preconditions.checkBuilderRequirement(this.device, SecurityModule.class);
            return new EcuCommandComponent(this.device);
        }

        public final Builder setDevice(SecurityModule device) {
            // A null module fails here with NullPointerException, not later in build.
            Objects.requireNonNull(device);
            this.device = device;
            return this;
        }
    }
}
