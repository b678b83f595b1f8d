/*
 * Loads ECU messages from a cloud data store and, when that store fails with
 * NetworkConnectionException, from a local store, mapping either result through the injected
 * entity mapper. Each read builds its stream from the holder's createCloudDataStore, attaches one
 * of two fallback functions with onErrorResumeNext, and maps last, so fallback output is
 * transformed the same way as cloud output. Eviction and the Parcel form touch only the holder and
 * the mapper.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.e.EcuCommandHolder;
import com.solraria.kaas.core.repository.data.e.EcuCommandSource;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

@Singleton
public class EcuMessageDataRepository implements EcuMessageRepository {

    private final EcuCommandHolder ecuMessageDataStoreFactory;
    private final EcuMessageEntityDataMapper ecuMessageEntityDataMapper;

    /**
     * Constructs a {@link EcuMessageRepository}.
     *
     * @param ecuMessageDataStoreFactory A factory to construct different data source
     *                                   implementations.
     * @param ecuMessageEntityDataMapper {@link EcuMessageEntityDataMapper}.
     */
    @Inject
    public EcuMessageDataRepository(final EcuCommandHolder ecuMessageDataStoreFactory,
                                    final EcuMessageEntityDataMapper ecuMessageEntityDataMapper) {
        this.ecuMessageDataStoreFactory = ecuMessageDataStoreFactory;
        this.ecuMessageEntityDataMapper = ecuMessageEntityDataMapper;
    }

    @Override
    public void evictAll() {
        // Only the local store is cleared; nothing is sent to the cloud store.
        this.ecuMessageDataStoreFactory.createLocalDataStore().clearEcuCommands();
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages() {
        // fromCallable defers creating the cloud store until subscription, so an error thrown
        // while creating it also goes through the fallback function. The null argument makes the
        // fallback observe every local message.
        return Flowable
                .fromCallable(this.ecuMessageDataStoreFactory::createCloudDataStore)
                .flatMap(EcuCommandSource::observeEcuCommands)
                .onErrorResumeNext(handleFlowableNetworkConnectionException(null))
                .map(this.ecuMessageEntityDataMapper::transform);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(final List<String> ecuMessageIds) {
        // Unlike the Flowable reads, Single.just calls createCloudDataStore as soon as this method
        // runs, not at subscription, so an exception there is thrown to the caller instead of
        // reaching the fallback.
        return Single
                .just(ecuMessageDataStoreFactory.createCloudDataStore())
                .flatMap(ecuMessageDataStore -> ecuMessageDataStore.fetchEcuCommandsForDevices(ecuMessageIds))
                .onErrorResumeNext(handleSingleNetworkConnectionException(ecuMessageIds))
                .map(ecuMessageEntityDataMapper::transform);
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(final String version) {
        // The same string goes to the cloud store's fetchEcuCommands and, on a network failure, to
        // the local store's fetchEcuCommands as the shared device id; a null string makes the
        // fallback observe all local messages.
        return Flowable
                .fromCallable(this.ecuMessageDataStoreFactory::createCloudDataStore)
                .flatMap(ecuMessageDataStore -> ecuMessageDataStore.fetchEcuCommands(version))
                .onErrorResumeNext(handleFlowableNetworkConnectionException(version))
                .map(this.ecuMessageEntityDataMapper::transform);
    }

    /**
     * Falls back to the local data store when the network is unavailable.
     */
    private Function<Throwable, SingleSource<? extends List<EcuMessagePrivate>>>
    handleSingleNetworkConnectionException(final List<String> ecuMessageIds) {
        return error -> {
            // Any other error is re-emitted unchanged. The local fallback keeps only the messages
            // of the requested shared devices.
            if (error instanceof NetworkConnectionException) {
                // firstOrError takes only the first list the local store emits and fails with
                // NoSuchElementException if it completes empty; the list is then flattened,
                // filtered and regathered, so ids ["a"] over local messages for "a" and "b" yield
                // only the "a" messages, and an empty id list yields an empty list.
                return ecuMessageDataStoreFactory.createLocalDataStore().observeEcuCommands().firstOrError()
                        .flattenAsFlowable(messages -> messages)
                        .filter(message -> ecuMessageIds.contains(message.getSharedDeviceId()))
                        .toList();
            } else {
                return Single.error(error);
            }
        };
    }


    /**
     * Falls back to the local data store when the network is unavailable: the messages of the
     * given shared device, or all of them for null.
     */
    private Function<Throwable, Publisher<? extends List<EcuMessagePrivate>>>
    handleFlowableNetworkConnectionException(final String sharedDeviceId) {
        return error -> {
            if (error instanceof NetworkConnectionException) {
                EcuCommandSource local = ecuMessageDataStoreFactory.createLocalDataStore();
                // The local stream is returned as is, so later local emissions keep reaching the
                // subscriber.
                return sharedDeviceId == null ? local.observeEcuCommands() : local.fetchEcuCommands(sharedDeviceId);
            } else {
                return Flowable.error(error);
            }
        };
    }

    public EcuMessageDataRepository(Parcel in) {
        // Fields are read in the order writeToParcel writes them, holder first and then mapper;
        // changing one order without the other mixes them up.
        ecuMessageDataStoreFactory = (EcuCommandHolder) in.readParcelable(EcuCommandHolder.class.getClassLoader());
        ecuMessageEntityDataMapper = (EcuMessageEntityDataMapper) in.readParcelable(EcuMessageEntityDataMapper.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ecuMessageDataStoreFactory, flags);
        dest.writeParcelable(ecuMessageEntityDataMapper, flags);
    }

    /**
     * Android looks up this static CREATOR to rebuild the repository from a parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<EcuMessageDataRepository> CREATOR = new Parcelable.Creator<EcuMessageDataRepository>() {
        @Override
        public EcuMessageDataRepository createFromParcel(Parcel in) {
            return new EcuMessageDataRepository(in);
        }

        @Override
        public EcuMessageDataRepository[] newArray(int size) {
            return new EcuMessageDataRepository[size];
        }
    };
}
