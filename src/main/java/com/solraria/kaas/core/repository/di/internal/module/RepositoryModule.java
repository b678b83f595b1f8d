package com.solraria.kaas.core.repository.di.internal.module;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandStore;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.repository.cache.KeyedCacheImpl;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Repository layer module. Provides the repository factory properties.
 */
public class RepositoryModule {

    /**
     * Holds the values given to the constructor. No setters exist, so every accessor below returns
     * them unchanged.
     */
    private final Context context;
    private final HttpLogLevel logLevel;
    private final int retryNumber;
    private final long timeoutCall;
    private final CertificatePinner certificatePinner;
    private final List<Throwable> errors;


    /**
     * Constructor
     *
     * @param context          {@link Context}
     * @param logLevel         the HTTP log level {@link HttpLogLevel}
     * @param retryNumber      number of retries
     * @param errors           possible error list
     * @param timeoutCall      timeout of call
     * @param certificatePinner certificate pinner to be used
     */
    public RepositoryModule(Context context, HttpLogLevel logLevel, int retryNumber,
                            Throwable[] errors, long timeoutCall, CertificatePinner certificatePinner) {
        // Values are stored as given with no checks, so a null log level or pinner only fails
        // later, when its factory's get() runs.
        this.context = context;
        this.retryNumber = retryNumber;
        this.timeoutCall = timeoutCall;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        // Arrays.asList wraps the caller's array without copying. The list has a fixed size, so
        // add or remove throws, and writes to the array show through. A null array throws
        // NullPointerException here; an empty array gives an empty list.
        this.errors = Arrays.asList(errors);
    }


    /**
     * @return The configured certificate pinner.
     */
    public CertificatePinner certificatePinner() {
        return certificatePinner;
    }


    /**
     * @return The configured log level.
     */
    public HttpLogLevel logLevel() {
        return logLevel;
    }


    /**
     * @return The singleton instance of {@link RepositoryDatabase}.
     */
    @Singleton
    public RepositoryDatabase database() {
        // The name "kaas-repository" picks the database file on disk. Changing it opens a new,
        // empty database instead of the existing one.
        RoomDatabase.Builder<RepositoryDatabase> builder = Room.databaseBuilder(context, RepositoryDatabase.class, "kaas-repository");
        // Migrations must be registered before build() so an existing file can be brought to the
        // current schema.
        builder.addMigrations(RepositoryDatabase.MIGRATION_7_8, RepositoryDatabase.MIGRATION_8_9);
        builder.fallbackToDestructiveMigration();
        RepositoryDatabase db = builder.build();
        // The shared instance is set before the database is returned, so readers of
        // RepositoryDatabaseInstance get the same object as this caller. Each call builds a new
        // database and passes it to init again.
        RepositoryDatabaseInstance.INSTANCE.init(db);
        return db;
    }


    /**
     * @return The error list.
     */
    public List<Throwable> errors() {
        // Returns the same list on every call, so all callers share it.
        return errors;
    }


    /**
     * @return The number of retries.
     */
    @Named("retry_number")
    public int retryNumber() {
        // Injection points must use the same "retry_number" qualifier. No range is checked, so
        // zero or negative values pass through.
        return retryNumber;
    }


    /**
     * @return The timeout.
     */
    @Named("timeout_call")
    public long timeoutCall() {
        // Injection points must use the same "timeout_call" qualifier. The value is returned
        // unchecked.
        return timeoutCall;
    }


    /**
     * Provides the ECU command repository.
     *
     * @param repository The implementation to be used.
     * @return The repository instance.
     */
    @Singleton
    public EcuCommandRepository ecuCommandRepository(EcuCommandDataRepository repository) {
        // The argument is returned as is, so the interface and its data implementation resolve to
        // one object per call.
        return repository;
    }


    /**
     * Provides the ECU command cache.
     *
     * @param instance The ecu command cache
     * @return Cache implementation.
     */
    @Singleton
    public EcuCommandCache cacheEcuCommand(EcuCommandCacheImpl instance) {
        return instance;
    }


    /**
     * Provides the ECU message repository.
     *
     * @param repository The implementation to be used.
     * @return The repository instance.
     */
    @Singleton
    public EcuMessageRepository ecuMessageRepository(EcuMessageDataRepository repository) {
        return repository;
    }


    /**
     * Provides the virtual key repository.
     *
     * @param repository The implementation to be used.
     * @return The repository instance.
     */
    @Singleton
    public VirtualKeyRepository virtualKeyRepository(VirtualKeyDataRepository repository) {
        return repository;
    }


    /**
     * Provides the id cache.
     *
     * @param instance The id cache.
     * @return Cache implementation.
     */
    @Singleton
    public KeyedCache cacheId(KeyedCacheImpl instance) {
        return instance;
    }


    /**
     * Provides the cache repository.
     *
     * @param instance The cache repository.
     * @return Cache implementation.
     */
    @Singleton
    public EcuCommandStore cacheRepository(EcuCommandStore instance) {
        return instance;
    }


    /**
     * Grants the implementation of the REST API for the network layer.
     *
     * @param instance The REST API for the network layer.
     * @return The REST API.
     */
    @Singleton
    public RestApi restApi(RestApiImpl instance) {
        return instance;
    }


    /**
     * Provides the client device repository.
     *
     * @param repository The implementation to be used.
     * @return The repository instance.
     */
    @Singleton
    public ClientDeviceRepository clientDeviceRepository(ClientDeviceDataRepository repository) {
        return repository;
    }


    /**
     * Provides the RTC synchronization repository.
     *
     * @param repository The implementation to be used.
     * @return The repository instance.
     */
    @Singleton
    public RtcSyncRepository rtcSyncRepository(RtcSyncDataRepository repository) {
        return repository;
    }
}
