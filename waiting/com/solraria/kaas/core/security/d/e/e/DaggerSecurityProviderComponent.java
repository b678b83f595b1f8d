/*
 * Wires security objects from a SecurityProviderModule: the constructor wraps each module method
 * in a DoubleCheck provider, and getEncodedCommand(target) hands the resulting values to
 * SecurityProviderMembersInjector. Since DoubleCheck is lazy, module methods run on the first
 * injection, not at construction, and later injections reuse their values. The shared device id
 * value feeds the command providers, the setEncodedCommand wrapper and the target directly, so all
 * of them see one instance. The nested getEncodedCommand class builds the component and needs a
 * module first.
 */
package com.solraria.kaas.core.security.d.e.e;

import com.solraria.kaas.core.security.core.setSharedDeviceId;
import com.solraria.kaas.core.security.d.e.a.getSerialNumber;
import com.solraria.kaas.core.security.d.e.a.setId;
import com.solraria.kaas.core.security.d.e.a.setSerialNumber;
import com.solraria.kaas.core.security.provider.a.getId;
import com.solraria.kaas.core.security.provider.vault.Vault;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Component for security providers.
 */
public final class DaggerSecurityProviderComponent implements com.solraria.kaas.core.security.d.e.e.getEncodedCommand {
    /**
     * Kept after construction because each injection passes it to
     * getSharedDeviceId.getEncodedCommand.
     */
    public final com.solraria.kaas.core.security.d.e.a.SecurityProviderModule module;
    public Provider<setSharedDeviceId> sharedDeviceIdProvider;
    public Provider<com.solraria.kaas.core.security.provider.d.EcuCommandPrivate> commandProvider;
    public Provider<com.solraria.kaas.core.security.provider.c.getEncodedCommand> encodedCommandProvider;
    public Provider<Vault> vaultProvider;
    /**
     * Read by two injection steps, so one cached object reaches both the setEncodedCommand wrapper
     * and getEncodedCommand.setSharedDeviceId.
     */
    public Provider<com.solraria.kaas.core.security.provider.a.setSharedDeviceId> securityProvider;
    public Provider<getId> idProvider;

    /**
     * Only the builder uses this constructor, and the byte argument is ignored.
     */
    public DaggerSecurityProviderComponent(com.solraria.kaas.core.security.d.e.a.SecurityProviderModule module, byte unused) {
        this(module);
    }

    @Override
    public final void getEncodedCommand(com.solraria.kaas.core.security.provider.getEncodedCommand target) {
        com.solraria.kaas.core.security.provider.SecurityProviderMembersInjector.setEncodedCommand(target,
                commandProvider.get());
        com.solraria.kaas.core.security.provider.SecurityProviderMembersInjector.setSharedDeviceId(target,
                encodedCommandProvider.get());
        // A new setEncodedCommand wrapper is built on each injection from the cached vault,
        // security provider and shared device id.
        com.solraria.kaas.core.security.provider.SecurityProviderMembersInjector.getEncodedCommand(target,
                com.solraria.kaas.core.security.d.e.a.getSharedDeviceId.getEncodedCommand(module,
                new com.solraria.kaas.core.security.provider.setEncodedCommand(vaultProvider.get(),
                securityProvider.get(), sharedDeviceIdProvider.get())));
        // Same injector method name as two calls above, but the argument type differs, so Java
        // picks another overload.
        com.solraria.kaas.core.security.provider.SecurityProviderMembersInjector.setSharedDeviceId(target,
                sharedDeviceIdProvider.get());
        // getEncodedCommand.setSharedDeviceId runs on every injection, so its result is not cached
        // by this component, though both its inputs are.
        com.solraria.kaas.core.security.provider.SecurityProviderMembersInjector.setSharedDeviceId(target,
                com.solraria.kaas.core.security.provider.a.getEncodedCommand.setSharedDeviceId(idProvider.get(),
                securityProvider.get()));
    }

    public DaggerSecurityProviderComponent(com.solraria.kaas.core.security.d.e.a.SecurityProviderModule module) {
        this.module = module;
        // sharedDeviceIdProvider is assigned inside this call. commandProvider and
        // encodedCommandProvider both depend on it, so it must be assigned first.
        commandProvider = DoubleCheck.a(setId.setSharedDeviceId(module,
                sharedDeviceIdProvider = DoubleCheck.a(getSerialNumber.EcuCommandPrivate(module))));
        encodedCommandProvider = DoubleCheck.a(com.solraria.kaas.core.security.d.e.a.getEncodedCommand.setSharedDeviceId(module,
                sharedDeviceIdProvider));
        // DoubleCheck runs each module method at most once per component, which gives the
        // @Singleton scope.
        vaultProvider = DoubleCheck.a(setSerialNumber.getSharedDeviceId(module));
        // Only wraps the module method; getSharedDeviceId, with its logged fallback, first runs
        // when injection calls get().
        securityProvider = DoubleCheck.a(com.solraria.kaas.core.security.d.e.a.setSharedDeviceId.setEncodedCommand(module));
        idProvider = DoubleCheck.a(com.solraria.kaas.core.security.d.e.a.setEncodedCommand.setSharedDeviceId(module));
    }

    /**
     * The builder: create it, pass a module to getEncodedCommand(module), then call
     * setEncodedCommand(); the byte constructor only forwards to the no-argument one.
     */
    public static final class getEncodedCommand {
        public com.solraria.kaas.core.security.d.e.a.SecurityProviderModule module;

        public getEncodedCommand(byte unused) {
            this();
        }

        public final getEncodedCommand getEncodedCommand(com.solraria.kaas.core.security.d.e.a.SecurityProviderModule module) {
            // A null module is rejected here, at the setter, not at build().
            Objects.requireNonNull(module);
            this.module = module;
            return this;
        }

        public final com.solraria.kaas.core.security.d.e.e.getEncodedCommand setEncodedCommand() {
            // build() fails if no module was set.
            Preconditions.a(module, com.solraria.kaas.core.security.d.e.a.SecurityProviderModule.class);
            // Each call builds a new component, so DoubleCheck caches are not shared between
            // components built from one builder, even though they share the module.
            return new DaggerSecurityProviderComponent(module, (byte) 0);
        }

        public getEncodedCommand() {}
    }
}
