/*
 * Builds the application-wide object graph for injection from an application, a push controller
 * and a debug flag passed in by the caller. Configuration objects are provided first and then
 * consumed by the factories that need them: the security config feeds the security controller, and
 * the certificate pinner feeds the repository config, which initialises the shared
 * RepositoryFactory. Every repository is obtained from that one factory. The remaining methods
 * bind already-built instances to the types other code asks for, using @Named where two bindings
 * share a type.
 */
package com.solraria.kaas.library.internal.a.c;

import android.app.Application;
import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.push.PushController;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Provides the application-wide singletons: the context, security and repository configuration,
 * the repositories, the BLE client, the push controller and the vehicle data controllers.
 */
public class AppModule {
    public final Application application;

    public final PushController pushController;

    public final boolean isDebug;

    /**
     * Constructor for the AppModule.
     *
     * @param application   An instance of the android application
     * @param pushController A push controller instance
     * @param isDebug       Sets the debug mode
     */
    public AppModule(
        Application application,
        PushController pushController,
        boolean isDebug)
    {
        this.application = application;
        this.pushController = pushController;
        this.isDebug = isDebug;
    }

    /**
     * Every injected Context is the Application itself, so holders of it cannot keep an activity
     * alive.
     */
    @Singleton
    public Context provideContext() {
        return this.application;
    }

    /**
     * Not a provider: a plain accessor for the flag passed to the constructor.
     */
    public boolean isDebug() {
        return this.isDebug;
    }

    @Singleton
    public SecurityFactory.Config provideSecurityConfig() {
        // The TLS handshake is limited to 5 seconds, separately from the 15-second call timeout
        // set on the repository config.
        return new SecurityFactory.Config(application).setTlsHandshakeTimeout(5, TimeUnit.SECONDS);
    }

    @Singleton
    public SecurityController provideSecurityController(SecurityFactory.Config config) {
        // The controller comes from the shared SecurityFactory.INSTANCE, configured with the
        // provided config.
        return SecurityFactory.INSTANCE.getSecurityController(config);
    }

    @Singleton
    public CertificatePinner provideCertificatePinner() {
        // Both pins are registered for the same host name; the resulting pinner is attached to the
        // repository config.
        return new CertificatePinner.Builder()
                .add("api.keyservice.example", "shf593/CaH4oZFn6ldBTO/UUZRIUBVxABKFEWVPkQQeP3O01vs=")
                .add("api.keyservice.example", "shr084/iTHEHlmJfTHewBvpTdENkX8g1LxO7Tw4xY87Sk5hLT2=")
                .build();
    }

    /**
     * In debug mode HTTP traffic is logged at BODY level; each call is limited to 15 seconds.
     */
    @Singleton
    public RepositoryFactory.Config provideRepositoryConfig(CertificatePinner certificatePinner) {
        RepositoryFactory.Config config = new RepositoryFactory.Config(this.application);
        // In non-debug builds the logging level is left at whatever the Config sets by default.
        if (this.isDebug) {
            config.setHttpLoggingLevel(HttpLogLevel.BODY);
        }
        return config
                .setCallTimeout(15, TimeUnit.SECONDS)
                .addCertificatePinner(certificatePinner);
    }

    @Singleton
    public RepositoryFactory provideRepositoryFactory(RepositoryFactory.Config config) {
        // init must run before any repository getter. Each repository provider takes this factory
        // as a parameter, so the injector calls this method first.
        RepositoryFactory.INSTANCE.init(config);
        return RepositoryFactory.INSTANCE;
    }

    @Singleton
    public VirtualKeyRepository provideVirtualKeyRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getVirtualKeyRepository();
    }

    @Singleton
    public ClientDeviceRepository provideClientDeviceRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getClientDeviceRepository();
    }

    @Singleton
    public EcuCommandRepository provideEcuCommandRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuCommandRepository();
    }

    @Singleton
    public EcuMessageRepository provideEcuMessageRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuMessageRepository();
    }

    @Singleton
    public RestApi provideRestApi(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRestApi();
    }

    @Singleton
    public KaasBleClient provideBleClient() {
        // The BLE client is created from the application instead of an activity context.
        return KaasBleClient.create(this.application);
    }

    @Singleton
    public RtcSyncRepository provideRtcSyncRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRtcSyncRepository();
    }

    @Singleton
    public PushController providePushController(){
        // The graph does not build the push controller; it hands out the instance given to the
        // constructor.
        return this.pushController;
    }

    @Named("RabbitVehicleDataController")
    @Singleton
    public com.solraria.kaas.library.internal.c.reactivex provideRabbitVehicleDataController(com.solraria.kaas.library.internal.c.async callable) {
        return callable;
    }

    @Named("MouseVehicleDataController")
    @Singleton
    public com.solraria.kaas.library.internal.c.reactivex provideMouseVehicleDataController(com.solraria.kaas.library.internal.c.Callable callable) {
        return callable;
    }

    @Singleton
    public com.solraria.kaas.library.a.getState provideLibrarySync(com.solraria.kaas.library.sync callable) {
        return callable;
    }

    @Singleton
    public com.solraria.kaas.library.a.reactivex provideLibraryCallable(com.solraria.kaas.library.a.Callable callable) {
        return callable;
    }

}
