/*
 * Builds the SDK's objects from three constructor inputs: an Application, a PushController and an
 * enabled flag. Network setup runs as a chain: the certificate pinner feeds
 * provideRepositoryFactoryConfig, and that config initialises the shared
 * RepositoryFactory.INSTANCE in provideRepositoryFactory. Every repository and the RestApi are
 * then read from that factory. Security runs on a parallel path from provideSecurityFactoryConfig
 * to provideSecurityController. The methods keep no cache themselves, so each call repeats its
 * work and returns whatever its builder or factory yields.
 */
package com.solraria.kaas.library.internal.di.module;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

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
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations;
import com.solraria.kaas.library.push.PushController;
import com.polidea.rxandroidble2.RxBleClient;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Supplies the SDK's singletons: repositories, security, BLE clients and controllers.
 */
public class KaasModule {

    /**
     * The application is the Context handed out by provideContext, and also the source for both
     * BLE clients and both config objects.
     */
    private final Application application;

    private final PushController pushController;

    /**
     * Fixed at construction; only isEnabled reads it.
     */
    private final boolean enabled;

    public KaasModule(Application application, PushController pushController, boolean enabled) {
        this.application = application;
        this.pushController = pushController;
        this.enabled = enabled;
    }

    @Singleton
    public SecurityController provideSecurityController(SecurityFactory.Config config) {
        // Delegates to the shared SecurityFactory.INSTANCE. In this package,
        // SecurityControllerFactory feeds it the config from provideSecurityFactoryConfig, which
        // carries a 5-second TLS handshake timeout.
        return SecurityFactory.INSTANCE.getSecurityController(config);
    }

    @Singleton
    public CertificatePinner provideCertificatePinner() {
        // Both pins are registered under the same hostname, and a new builder runs on every call.
        return new CertificatePinner.Builder()
                .add("backend.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=")
                .add("backend.example", "sha256/dGXZHtkBqCWnoPftHtXQfY8z9BmO2Uc8mF37Vr2nBU0=")
                .build();
    }

    @Singleton
    public PushController providePushController() {
        // Returns the constructor's instance unchanged, so a null passed there surfaces as a
        // NullPointerException in PushControllerFactory.get().
        return pushController;
    }

    @Singleton
    public RestApi provideRestApi(RepositoryFactory repositoryFactory) {
        // The RestApi is taken from the RepositoryFactory rather than built here, so it comes from
        // the same factory the repositories use.
        return repositoryFactory.getRestApi();
    }

    @Singleton
    public KaasBleClient provideKaasBleClient() {
        // Calls KaasBleClient.create with the application on every call.
        return KaasBleClient.create(application);
    }

    @Singleton
    public SecurityFactory.Config provideSecurityFactoryConfig() {
        // Only the TLS handshake timeout is changed here; at 5 seconds it is a third of the
        // 15-second call timeout set for repositories.
        return new SecurityFactory.Config(application)
                .setTlsHandshakeTimeout(5, TimeUnit.SECONDS);
    }

    @Singleton
    public Context provideContext() {
        // The Application is returned as a plain Context.
        return application;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Singleton
    public RxBleClient provideRxBleClient() {
        // Calls RxBleClient.create with the application on every call, separate from the
        // KaasBleClient.
        return RxBleClient.create(application);
    }

    @Singleton
    public EcuCommandRepository provideEcuCommandRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuCommandRepository();
    }

    @Singleton
    public RtcSyncRepository provideRtcSyncRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRtcSyncRepository();
    }

    @Singleton
    public RepositoryFactory.Config provideRepositoryFactoryConfig(CertificatePinner certificatePinner) {
        // Calls time out after 15 seconds, which is 15000 ms. Logging at BODY level applies to
        // every repository built from this config, in debuggable builds only.
        RepositoryFactory.Config config = new RepositoryFactory.Config(application);
        // ANDing the flags with FLAG_DEBUGGABLE isolates that single bit, so other flags don't
        // affect the test. When the bit is clear, setHttpLoggingLevel is never called and the
        // Config keeps its own default level.
        if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            config = config.setHttpLoggingLevel(HttpLogLevel.BODY);
        }
        // The timeout and pinner are applied after the branch, to whichever config object it left,
        // so debuggable and release builds both get them.
        return config
                .setCallTimeout(15, TimeUnit.SECONDS)
                .addCertificatePinner(certificatePinner);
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
    public RepositoryFactory provideRepositoryFactory(RepositoryFactory.Config config) {
        // RepositoryFactory.INSTANCE is one shared object, so calling this again re-runs init on
        // it with the new config.
        RepositoryFactory repositoryFactory = RepositoryFactory.INSTANCE;
        repositoryFactory.init(config);
        return repositoryFactory;
    }

    @Singleton
    public EcuMessageRepository provideEcuMessageRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuMessageRepository();
    }

    // The methods below expose implementations under their interface types.

    /**
     * The qualifier keeps this binding apart from the Rabbit one, because both are
     * VehicleDataOperations.
     */
    @Named("MouseVehicleDataController")
    @Singleton
    public VehicleDataOperations provideMouseVehicleDataController(UnsupportedVehicleDataOperations vehicleDataController) {
        // No new object is made; the instance passed in becomes the binding.
        return vehicleDataController;
    }

    @Named("RabbitVehicleDataController")
    @Singleton
    public VehicleDataOperations provideRabbitVehicleDataController(RabbitVehicleDataOperations vehicleDataController) {
        // No new object is made; the RabbitVehicleDataOperations passed in is returned as the
        // VehicleDataOperations binding.
        return vehicleDataController;
    }
}
