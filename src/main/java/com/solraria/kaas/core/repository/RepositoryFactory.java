package com.solraria.kaas.core.repository;

import android.content.Context;

import com.solraria.kaas.core.repository.di.component.RepositoryComponent;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * <p>This a Singleton implementation to share all repositories.</p>
 */
public enum RepositoryFactory {
    INSTANCE;

    @Inject
    public ClientDeviceDataRepository clientDeviceRepository;
    @Inject
    public EcuCommandRepository ecuCommandRepository;
    @Inject
    public EcuMessageRepository ecuMessageRepository;
    @Inject
    public RtcSyncRepository rtcSyncRepository;
    @Inject
    public VirtualKeyRepository virtualKeyRepository;
    @Inject
    public RestApi restApi;

    /**
     * Flipped to true by the first init call. Nothing in this class sets it back.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Gets an instance of ClientDeviceRepository
     *
     * @return the ClientDeviceRepository instance
     */
    public final ClientDeviceDataRepository getClientDeviceRepository() {
        // Every getter throws until init has injected its field, so init must run before any
        // repository or the RestApi is used.
        if (clientDeviceRepository == null)
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        return clientDeviceRepository;
    }

    /**
     * Gets an instance of EcuCommandRepository
     *
     * @return the EcuCommandRepository instance
     */
    public final EcuCommandRepository getEcuCommandRepository() {
        if (ecuCommandRepository == null) throw new IllegalStateException("Call RepositoryFactory#init() first");
        return ecuCommandRepository;
    }

    /**
     * Gets an instance of EcuMessageRepository
     *
     * @return the EcuMessageRepository instance
     */
    public final EcuMessageRepository getEcuMessageRepository() {
        if (ecuMessageRepository == null) throw new IllegalStateException("Call RepositoryFactory#init() first");
        return ecuMessageRepository;
    }

    /**
     * Gets an instance of RtcSyncRepository
     *
     * @return the RtcSyncRepository instance
     */
    public final RtcSyncRepository getRtcSyncRepository() {
        if (rtcSyncRepository == null) throw new IllegalStateException("Call RepositoryFactory#init() first");
        return rtcSyncRepository;
    }

    /**
     * Gets an instance of VirtualKeyRepository
     *
     * @return the VirtualKeyRepository instance
     */
    public final VirtualKeyRepository getVirtualKeyRepository() {
        if (virtualKeyRepository == null) throw new IllegalStateException("Call RepositoryFactory#init() first");
        return virtualKeyRepository;
    }

    public final RestApi getRestApi() {
        if (restApi == null) throw new IllegalStateException("Call RepositoryFactory#init() first");
        return restApi;
    }

    /**
     * <p>Initialize the singleton.</p>
     *
     * @param context the Application Context
     */
    public final void init(Context context) {
        init(new Config(context));
    }

    /**
     * <p>Initialize the singleton</p>
     *
     * @param config the initialization data of the HTTPClient Factory
     */
    public final void init(final Config config) {
        // The lock plus getAndSet make the body run once. A later call, even with a different
        // Config, is ignored without error.
        synchronized (this) {
            if (!initialized.getAndSet(true)) {
                // The component is configured before the injector is fetched. Injection then fills
                // every @Inject field of this instance.
                RepositoryComponent.configure(
                        config.context,
                        config.httpLogLevel,
                        config.retryNumber,
                        config.throwableClasses,
                        config.callTimeout,
                        config.certificatePinner
                );
                RepositoryComponent.getRepositoryFactoryMembersInjector().injectMembers(this);
            }
        }
    }

    public static class Config {
        /**
         * The Application Context
         */
        private final Context context;
        /**
         * Defaults are no retries, no retryable throwables, a 10000 ms timeout, no HTTP logging
         * and an empty pinner.
         */
        private int retryNumber = 0;
        private Throwable[] throwableClasses;
        private long callTimeout = 10000;
        private HttpLogLevel httpLogLevel = HttpLogLevel.NONE;
        private CertificatePinner certificatePinner;

        public Config(Context context) {
            Objects.requireNonNull(context, "Application cannot be null");
            this.context = context;
            this.certificatePinner = new CertificatePinner.Builder().build();
            this.throwableClasses = new Throwable[0];
        }

        public Config addCertificatePinner(CertificatePinner certificatePinner) {
            Objects.requireNonNull(certificatePinner, "Certificate Pinner cannot be null");
            this.certificatePinner = certificatePinner;
            return this;
        }

        /**
         * <p>Set call timeout to all calls.</p>
         *
         * @param timeout   the custom timeout value
         * @param timeUnits the custom time units
         * @return Config
         */
        public Config setCallTimeout(final int timeout, final TimeUnit timeUnits) {
            Objects.requireNonNull(timeUnits, "TimeUnit cannot be null");
            // The range is checked in whole seconds, which truncate. 60500 ms passes as 60 s and
            // is stored as 60500 ms, while 61 s is rejected. Negative values fail the lower bound.
            if (timeUnits.toSeconds(timeout) < 0 || timeUnits.toSeconds(timeout) > 60)
                throw new IllegalArgumentException("The timeout value should be between 0 and 60 seconds");
            callTimeout = timeUnits.toMillis(timeout);
            return this;
        }

        /**
         * <p>Set Http logging behavior.</p>
         */
        public Config setHttpLoggingLevel(HttpLogLevel httpLogLevel) {
            Objects.requireNonNull(httpLogLevel, "Log level cannot be null");
            this.httpLogLevel = httpLogLevel;
            return this;
        }

        /**
         * <p>Set retry mechanism to all calls.</p>
         *
         * @param retryNumber    - the number of total retry attempts [0-4]
         * @param throwableNames - the throwable classes supported for retry strategy.
         */
        public Config setRetryStrategy(int retryNumber, Throwable... throwableNames) {
            // The range is 0 to 4 inclusive. The count is stored before the throwables are
            // checked, so a null throwable throws after retryNumber has already changed.
            if (retryNumber < 0 || retryNumber > 4)
                throw new IllegalArgumentException("The retry value should be between 0 and 4");
            this.retryNumber = retryNumber;
            // An empty list keeps the previous throwables. A non-empty one replaces them with the
            // caller's array itself, once null entries are rejected.
            if (throwableNames.length != 0) {
                for (Throwable throwable : throwableNames) {
                    Objects.requireNonNull(throwable, "Invalid null throwable");
                }
                this.throwableClasses = throwableNames;
            }
            return this;
        }
    }
}
