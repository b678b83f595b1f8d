/*
 * Implements the app-facing virtual-key repository over stores obtained from
 * VirtualKeyRepositoryFactory. Cloud stores serve create, update, revoke, live fetch and refresh;
 * local stores serve cached reads, lookups, caching and eviction. Each public method except
 * evictAll builds an RxJava pipeline that picks a store, calls one store method and usually maps
 * the result through EntityMapperFunction, with a kind that selects single or list mapping. Cloud
 * reads recover from NetworkConnectionException by switching to the local store through
 * VirtualKeyFunction. That path calls back into the static Unchecked wrappers, which let checked
 * exceptions cross RxJava lambdas via sneakyThrow.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.data.source.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyPrivateDataMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.flowable.FlowableFromCallable;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleJust;

import fallback.NetworkConnectionFallbackFunction;

import lookup.VirtualKeyLookupFunction;

import com.solraria.kaas.core.repository.data.source.VirtualKeyRepository;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

/**
 * {@link com.solraria.kaas.core.repository.VirtualKeyRepository} for retrieving virtualKey data.
 */
@Singleton
public class VirtualKeyDataRepository
    implements com.solraria.kaas.core.repository.VirtualKeyRepository {

  /**
   * The factory is asked for a store inside each operation; no store is kept in a field between
   * calls.
   */
  private final VirtualKeyRepositoryFactory virtualKeyDataStoreFactory;
  /**
   * Applied as the final map step of every pipeline except revokeVirtualKey, through
   * EntityMapperFunction.
   */
  private final VirtualKeyEntityDataMapper virtualKeyEntityDataMapper;
  /**
   * In the pipelines, only updateVirtualKeys uses this mapper, to convert the caller's list before
   * it is cached locally.
   */
  private final VirtualKeyPrivateDataMapper virtualKeyPrivateDataMapper;

  /**
   * Constructs a {@link com.solraria.kaas.core.repository.VirtualKeyRepository}.
   *
   * @param virtualKeyDataStoreFactory A factory to construct different data source implementations.
   * @param virtualKeyEntityDataMapper {@link VirtualKeyEntityDataMapper} mapper.
   */
  @Inject
  public VirtualKeyDataRepository(VirtualKeyRepositoryFactory virtualKeyDataStoreFactory,
      VirtualKeyEntityDataMapper virtualKeyEntityDataMapper,
      VirtualKeyPrivateDataMapper virtualKeyPrivateDataMapper) {
    this.virtualKeyDataStoreFactory = virtualKeyDataStoreFactory;
    this.virtualKeyEntityDataMapper = virtualKeyEntityDataMapper;
    this.virtualKeyPrivateDataMapper = virtualKeyPrivateDataMapper;
  }

  @Override
  public Single<VirtualKeyPrivate> createVirtualKey(
      CreateVirtualKeyJsonRequest createVirtualKeyJsonRequest) {
    // Single.just runs createCloudDataStore as soon as this method is called, not at subscription.
    // The create request itself is sent only on subscribe, and the returned entity is mapped
    // singly by kind 5.
    return Single.just(virtualKeyDataStoreFactory.createCloudDataStore())
        .flatMap(store -> createVirtualKeyStepUnchecked(createVirtualKeyJsonRequest, store))
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 5));
  }

  /**
   * This step is declared to throw Exception, so the lambda reaches it only through
   * createVirtualKeyStepUnchecked.
   */
  private static SingleSource createVirtualKeyStep(
      CreateVirtualKeyJsonRequest createVirtualKeyJsonRequest,
      VirtualKeyRepository virtualKeyDataStore) throws Exception {
    return virtualKeyDataStore.createVirtualKey(createVirtualKeyJsonRequest);
  }

  @Override
  public void evictAll() {
    // Runs synchronously on the calling thread rather than returning a lazy source, and clears the
    // local store's keys at once.
    this.virtualKeyDataStoreFactory.createLocalDataStore().clearVirtualKeys();
  }

  @Override
  public Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys() {
    // Kind 3 yields the local store at subscription. Each list that observeVirtualKeys emits is
    // mapped whole by kind 6. There is no error handler, so store errors reach the subscriber
    // unchanged.
    return new FlowableFromCallable<VirtualKeyRepository>(new DataStoreCallable(virtualKeyDataStoreFactory, 3))
        .flatMap(VirtualKeyRepository::observeVirtualKeys)
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 6));
  }

  @Override
  public Single<List<VirtualKeyPrivate>> getVirtualKey(String deviceId) {
    // Kind 0 yields the local store; the lookup (SharedDeviceLookupFunction's kind 1) then calls
    // loadVirtualKeysFor with deviceId, and kind 0 maps the list.
    SingleFromCallable<VirtualKeyRepository> dataStoreSingle =
        new SingleFromCallable<>(new DataStoreCallable(virtualKeyDataStoreFactory, 0));
    // There is no onErrorResumeNext here, so a failure from loadVirtualKeysFor goes straight to
    // the subscriber.
    return new SingleFlatMap<VirtualKeyRepository, List<VirtualKeyPrivate>>(dataStoreSingle,
        store -> getSharedVirtualKeyUnchecked(deviceId, store))
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 0));
  }

  @Override
  public Flowable<List<VirtualKeyPrivate>> getVirtualKeys() {
    // Kind 2 yields the cloud store. If observation fails with NetworkConnectionException,
    // handleFlowableError switches to the local store's stream, and other errors pass on. The
    // fallback sits before map, so cached lists get the same kind 4 list mapping.
    return new FlowableFromCallable<VirtualKeyRepository>(new DataStoreCallable(virtualKeyDataStoreFactory, 2))
        .flatMap(VirtualKeyRepository::observeVirtualKeys)
        .onErrorResumeNext(handleFlowableNetworkConnectionException())
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 4));
  }

  @Override
  public Single<List<VirtualKeyPrivate>> refreshVirtualKeys() {
    // Kind 4 falls to DataStoreCallable's default, which is the cloud store, and loadVirtualKeys
    // fetches once. On NetworkConnectionException, handleSingleError serves the first list the
    // local store emits instead.
    return new SingleFromCallable<VirtualKeyRepository>(new DataStoreCallable(virtualKeyDataStoreFactory, 4))
        .flatMap(VirtualKeyRepository::loadVirtualKeys)
        .onErrorResumeNext(handleSingleNetworkConnectionException())
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 7));

  }
  @Override
  public Single<VirtualKeyPrivate> getVirtualKey(String virtualKeyId, boolean flagClientDevicePublicKeyOnline) {
    // Local store only (kind 1) and no error handler; the entity found by id and online flag is
    // mapped singly by kind 2.
    return new SingleFromCallable<VirtualKeyRepository>(new DataStoreCallable(virtualKeyDataStoreFactory, 1))
        .flatMap(new VirtualKeyLookupFunction(virtualKeyId, flagClientDevicePublicKeyOnline))
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 2));
  }

  @Override
  public Single<VirtualKeyRevocationResult> revokeVirtualKey(
      RevokeVirtualKeyJsonRequest revokeVirtualKeyJsonRequest) {
    // As in createVirtualKey, the cloud store is created eagerly. The response content is ignored:
    // any emitted response becomes SUCCESSFUL, while a failed request ends the Single with an
    // error rather than another result value.
    return Single.just(virtualKeyDataStoreFactory.createCloudDataStore())
        .flatMap(store -> encodeRevocationUnchecked(revokeVirtualKeyJsonRequest, store))
        .map(response -> successfulRevocationUnchecked((RevokeVirtualKeyJsonResponse) response));
  }

  @Override
  public Single<VirtualKeyPrivate> updateVirtualKey(
      UpdateVirtualKeyJsonRequest updateVirtualKeyJsonRequest) {
    // Follows the same shape as createVirtualKey. The cloud store is fetched eagerly,
    // updateVirtualKey is sent on subscription, and the returned entity is mapped singly by kind
    // 3.
    return Single.just(virtualKeyDataStoreFactory.createCloudDataStore())
        .flatMap(store -> updateVirtualKeyStepUnchecked(updateVirtualKeyJsonRequest, store))
        .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 3));
  }

  @Override
  public Single<List<VirtualKeyPrivate>> updateVirtualKeys(
      List<VirtualKeyPrivate> virtualKeys) {
    // SingleJust is constructed directly, bypassing the null check Single.just would make, so a
    // null list is rejected here with NullPointerException before any source exists.
    Objects.requireNonNull(virtualKeys, "item is null");
    // The list is converted to entities, written to the local store by VirtualKeyFunction kind 0
    // through updateVirtualKeysStep, and whatever cacheVirtualKeys emits is mapped back as a list
    // by kind 1. Nothing is sent to the cloud.
    return
        new SingleJust<>(virtualKeys)
            .map(this.virtualKeyPrivateDataMapper::transform)
            .flatMap(new VirtualKeyFunction(this, 0))
            .map(new EntityMapperFunction(this.virtualKeyEntityDataMapper, 1));
      }

  private static SingleSource encodeRevocation(
      RevokeVirtualKeyJsonRequest revokeVirtualKeyJsonRequest,
      VirtualKeyRepository virtualKeyDataStore) throws Exception {
    return virtualKeyDataStore.revokeVirtualKey(revokeVirtualKeyJsonRequest);
  }

  private static VirtualKeyRevocationResult successfulRevocation(
      RevokeVirtualKeyJsonResponse revokeVirtualKeyInput) throws Exception {
    // Always returns SUCCESSFUL; reaching this method at all means the revoke call emitted a
    // response.
    return VirtualKeyRevocationResult.SUCCESSFUL;
  }

  /**
   * Every error is logged first. Only a NetworkConnectionException is replaced by the local
   * store's live key stream; any other error is re-emitted unchanged so subscribers still see it.
   */
  private Publisher handleFlowableError(
      Throwable throwable) throws Exception {
    Plop.w(throwable);
    if (throwable instanceof NetworkConnectionException) {
        return virtualKeyDataStoreFactory.createLocalDataStore()
            .observeVirtualKeys();
    }
    return Flowable.error(throwable);
  }

  private SingleSource handleNetworkError(String deviceId, Throwable throwable)
      throws Exception {
    if (throwable instanceof NetworkConnectionException) {
      return virtualKeyDataStoreFactory.createLocalDataStore().loadVirtualKeysFor(
          deviceId);
    }
    return Single.error(throwable);
  }

  private SingleSource handleSingleError(Throwable throwable)
      throws Exception {
    Plop.w(throwable);
    // firstOrError turns the local stream into a Single holding the first emitted list. It fails
    // with NoSuchElementException if that stream completes without emitting.
    if (throwable instanceof NetworkConnectionException) {
      return virtualKeyDataStoreFactory.createLocalDataStore()
          .observeVirtualKeys().firstOrError();
    }
    return Single.error(throwable);
  }

  private static SingleSource updateVirtualKeyStep(
      UpdateVirtualKeyJsonRequest updateVirtualKeyJsonRequest,
      VirtualKeyRepository virtualKeyDataStore) throws Exception {
    return virtualKeyDataStore.updateVirtualKey(updateVirtualKeyJsonRequest);
  }

  /**
   * This is an instance method because it needs the factory. It always writes to the local store,
   * never to the cloud.
   */
  private SingleSource updateVirtualKeysStep(List virtualKeyEntityList) throws Exception {
    return virtualKeyDataStoreFactory.createLocalDataStore()
        .cacheVirtualKeys(
            virtualKeyEntityList);
  }

  /**
   * Used by getVirtualKeys: kind 2 falls to VirtualKeyFunction's default branch, which calls
   * handleFlowableErrorUnchecked.
   */
  private Function<Throwable, Publisher<? extends List<VirtualKeyPrivate>>>
  handleFlowableNetworkConnectionException() {
    return new VirtualKeyFunction(this, 2);
  }

  private Function<Throwable, SingleSource<? extends List<VirtualKeyPrivate>>>
  handleNetworkConnectionException(String deviceId) {
    return new NetworkConnectionFallbackFunction(this, deviceId);
  }

  private Function<Throwable,
      SingleSource<? extends List<VirtualKeyPrivate>>>
  handleSingleNetworkConnectionException() {
    // Used by refreshVirtualKeys: kind 1 in VirtualKeyFunction routes the throwable to
    // handleSingleErrorUnchecked.
    return new VirtualKeyFunction(this, 1);
  }

  private static SingleSource getSharedVirtualKey(String deviceId,
      VirtualKeyRepository virtualKeyDataStore) throws Exception {
    return virtualKeyDataStore.loadVirtualKeysFor(deviceId);
  }

  private static SingleSource getEncodedVirtualKey(String input, boolean input2,
      VirtualKeyRepository virtualKeyDataStore) throws Exception {
    return virtualKeyDataStore.loadVirtualKey(input, input2);
  }

  /**
   * These Unchecked methods are public static so that VirtualKeyFunction and the pipeline lambdas
   * can call them. Each wraps one throwing step and hands any Throwable to sneakyThrow, so RxJava
   * receives the original exception, not a wrapper.
   */
  public static SingleSource encodeRevocationUnchecked(RevokeVirtualKeyJsonRequest request,
      VirtualKeyRepository virtualKeyDataStore) {
    try {
      return encodeRevocation(request, virtualKeyDataStore);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static VirtualKeyRevocationResult successfulRevocationUnchecked(
      RevokeVirtualKeyJsonResponse response) {
    try {
      return successfulRevocation(response);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static Publisher handleFlowableErrorUnchecked(VirtualKeyDataRepository repository,
      Throwable throwable) {
    try {
      return repository.handleFlowableError(throwable);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource handleNetworkErrorUnchecked(VirtualKeyDataRepository repository,
      String deviceId, Throwable throwable) {
    try {
      return repository.handleNetworkError(deviceId, throwable);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource handleSingleErrorUnchecked(VirtualKeyDataRepository repository,
      Throwable throwable) {
    try {
      return repository.handleSingleError(throwable);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource createVirtualKeyStepUnchecked(CreateVirtualKeyJsonRequest request,
      VirtualKeyRepository virtualKeyDataStore) {
    try {
      return createVirtualKeyStep(request, virtualKeyDataStore);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource updateVirtualKeysStepUnchecked(VirtualKeyDataRepository repository,
      List virtualKeyEntityList) {
    try {
      return repository.updateVirtualKeysStep(virtualKeyEntityList);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource updateVirtualKeyStepUnchecked(UpdateVirtualKeyJsonRequest request,
      VirtualKeyRepository virtualKeyDataStore) {
    try {
      return updateVirtualKeyStep(request, virtualKeyDataStore);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource getEncodedVirtualKeyUnchecked(String input, boolean input2,
      VirtualKeyRepository virtualKeyDataStore) {
    try {
      return getEncodedVirtualKey(input, input2, virtualKeyDataStore);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static SingleSource getSharedVirtualKeyUnchecked(String deviceId,
      VirtualKeyRepository virtualKeyDataStore) {
    try {
      return getSharedVirtualKey(deviceId, virtualKeyDataStore);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rethrows any throwable without having to declare it.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, and the erased cast never checks it, so
    // a checked exception is thrown as-is without a throws clause. The RuntimeException return
    // type only lets callers write throw sneakyThrow(...); the method never returns normally.
    throw (T) thrown;
  }

  /**
   * Rebuilds a repository from a Parcel through the Parcel constructor below; newArray only
   * allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<VirtualKeyDataRepository> CREATOR =
      new Parcelable.Creator<VirtualKeyDataRepository>() {
    @Override
    public VirtualKeyDataRepository createFromParcel(Parcel in) {
      return new VirtualKeyDataRepository(in);
    }

    @Override
    public VirtualKeyDataRepository[] newArray(int size) {
      return new VirtualKeyDataRepository[size];
    }
  };

  @Override
  public int describeContents() {
    // Zero reports no special contents, such as file descriptors, in the flattened form.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the factory, the entity mapper and the private mapper in this order. The Parcel
    // constructor reads them back in the same order, so the two methods must change together.
    dest.writeParcelable(virtualKeyDataStoreFactory, flags);
    dest.writeParcelable(virtualKeyEntityDataMapper, flags);
    dest.writeParcelable(virtualKeyPrivateDataMapper, flags);
  }

  public VirtualKeyDataRepository(Parcel in) {
    // Each field is read with its own type's class loader so the nested Parcelable can be
    // resolved, and the read order mirrors writeToParcel.
    virtualKeyDataStoreFactory = in.readParcelable(
        VirtualKeyRepositoryFactory.class.getClassLoader());
    virtualKeyEntityDataMapper = in.readParcelable(
        VirtualKeyEntityDataMapper.class.getClassLoader());
    virtualKeyPrivateDataMapper = in.readParcelable(
        VirtualKeyPrivateDataMapper.class.getClassLoader());
  }
}
