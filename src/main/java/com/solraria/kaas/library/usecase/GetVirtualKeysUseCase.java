/*
 * Loads the stored virtual keys once the SDK session is open, checks each key's middleware
 * signature, and converts them to public VirtualKey objects. The chain looks up the selected key,
 * remembers it, and reads the repository's first key list. It then looks up the selected key again
 * so a vanished selection can disconnect its BLE device, and the list flows on either way. Each
 * key passes SignatureVerifier, which rebuilds the signed bytes through toKeyBytes. The verified
 * keys are then collected, ECU messages are requested for their distinct shared device ids, and
 * the converter produces the result.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.library.a.ResultMapper;
import com.solraria.kaas.library.a.SignatureVerifier;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableError;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;
import io.reactivex.internal.operators.single.SingleFlatMapIterableFlowable;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class GetVirtualKeysUseCase extends UseCase<List<VirtualKey>, Object> {
  
  private final SecurityController securityController;
  private final AppPreferences sessionState;
  private final VirtualKeyConverter VirtualKeyStateProvider;
  private final VirtualKeyRepository virtualKeyRepository;
  private final EcuMessageRepository ecuMessageRepository;
  private final SelectedVirtualKeyProvider VirtualKeySource;
  private final KaasBleClient bleClient;
  /**
   * Set by selectKey and read by handleMissingKey within the same chain. It keeps the last key
   * that had a Bluetooth name, even across calls, because a key without one does not overwrite it.
   */
  private VirtualKeyPrivate selectedKey;
  
  @Inject
  public GetVirtualKeysUseCase(ThreadExecutor dispatcher,
      SecurityController securityController,
      AppPreferences sessionState,
      VirtualKeyConverter virtualKeyStateProvider,
      VirtualKeyRepository virtualKeyRepository,
      EcuMessageRepository ecuMessageRepository, CloseSessionUseCase asyncLogger,
      SelectedVirtualKeyProvider
          VirtualKeySource, KaasBleClient bleClient) {
    super(dispatcher, asyncLogger);
    
    this.securityController = securityController;
    this.sessionState = sessionState;
    VirtualKeyStateProvider = virtualKeyStateProvider;
    this.virtualKeyRepository = virtualKeyRepository;
    this.ecuMessageRepository = ecuMessageRepository;
    this.VirtualKeySource = VirtualKeySource;
    this.bleClient = bleClient;
  }
  
  private SingleSource fetchVirtualKeys(List keys) throws Exception {
    // Maps back to the unchanged list on success; only the error path does work.
    return VirtualKeySource.getSelectedVirtualKey()
        .map(key -> callPassthroughKeys(keys, key))
        .onErrorResumeNext(throwable -> callHandleMissingKey(this, keys, throwable));
  }
  
  private SingleSource handleMissingKey(List keys, Throwable throwable) throws Exception {
    // Any other error is dropped too: the method always continues with keys.
    if (throwable instanceof VirtualKeyException) {
      Plop.w("Virtual key selected is no more available.");
      // Uses the key remembered by selectKey, not the failing lookup, to find which device to
      // disconnect; a null key or an empty Bluetooth name skips the disconnect.
      if (Utils.nonNull(selectedKey)
          && !Utils.isNullOrEmpty(selectedKey.getBluetoothName())) {
        KaasDevice kaasDevice = bleClient.getKaasDevice(selectedKey.getBluetoothName());
        if (Utils.nonNull(kaasDevice)) {
          Plop.w(
              "KaaS SDK will be disconnected from KaaS Device as the selected key is no more available.");
          kaasDevice.disconnect();
        }
      }
    }
    Objects.requireNonNull(keys, "item is null");
    return new SingleJust<>(keys);
  }
  
  private static List passthroughLists(List keys, List ecuMessages) throws Exception {
    return keys;
  }
  
  private static Iterable asIterable(List keys) throws Exception {
    return keys;
  }
  
  private SingleSource selectKey(VirtualKeyPrivate key) throws Exception {
    if (!Utils.isNullOrEmpty(key.getBluetoothName())) {
      selectedKey = key;
    }
    // firstOrError takes only the first list the repository emits and fails if the repository
    // completes without one.
    return virtualKeyRepository.getVirtualKeys().firstOrError();
  }
  
  private static List passthroughKeys(List keys, VirtualKeyPrivate key) throws Exception {
    return keys;
  }
  
  @Override
  public final Flowable<List<VirtualKey>> buildFlowable(Object payload) {
    // SESSION_OPEN must have been set before; otherwise the flow errors immediately without
    // touching any repository.
    if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
      
      // do not continue when the SDK session was not opened before
      SessionClosedException exception =
          new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
      return new FlowableError<>(Functions.justCallable(exception));
    }
    // ResultMapper.SESSION_ERROR is applied only to this first lookup; errors from the later
    // lookup in fetchVirtualKeys go to handleMissingKey.
    Single keys = VirtualKeySource.getSelectedVirtualKey()
        .onErrorResumeNext(ResultMapper.SESSION_ERROR)
        .flatMap(key -> callSelectKey(this, (VirtualKeyPrivate) key))
        .flatMap(list -> callFetchVirtualKeys(this, (List) list));
    Flowable keyFlowable = new SingleFlatMapIterableFlowable<>(keys, ResultMapper.SESSION_LIST);
    // flatMap may run verifications concurrently, so collected keys can arrive in a different
    // order than the list; one invalid signature errors the whole flow.
    Flowable verifiedKeys = keyFlowable.flatMap(new SignatureVerifier(sessionState, securityController));
    // Waits for all verified keys before the ECU message step, so that step runs once per call
    // with the full list.
    Single keysWithEcuMessages = new FlowableToListSingle<>(verifiedKeys)
        .flatMap(list -> callFetchEcuMessages(this, (List) list));
    return keysWithEcuMessages
        .map(list -> VirtualKeyStateProvider.toVirtualKeys((List) list))
        .toFlowable();
  }
  
  /**
   * Collects each non-empty shared device id once, e.g. ids A, A, "" and B give [A, B]; with none,
   * the keys go on without a repository call.
   */
  private SingleSource fetchEcuMessages(List keys) throws Exception {
    ArrayList<String> sharedDevicesIds = new ArrayList<String>();
    
    Iterator iterator = keys.iterator();
    while (iterator.hasNext()) {
      VirtualKeyPrivate key = (VirtualKeyPrivate) iterator.next();
      if (
          !sharedDevicesIds.contains(key.getSharedDeviceId())
              && !Utils.isNullOrEmpty(
              key.getSharedDeviceId())
      ) {
        sharedDevicesIds.add(key.getSharedDeviceId());
      }
    }
    
    if (sharedDevicesIds.isEmpty()) {
      return new SingleJust<>(keys);
    } else {
      // The ECU message result is not merged; once it succeeds the same keys list is emitted, and
      // a failure there fails the flow.
      return ecuMessageRepository.getEcuMessages(sharedDevicesIds)
          .map(ecuMessages -> callPassthroughLists(keys, ecuMessages));
    }
  }
  
  /**
   * Public entry used by SignatureVerifier to rebuild the bytes the middleware signature covers.
   */
  public static byte[] toKeyBytes(VirtualKeyPrivate key) {
    return buildKeyBytes(key);
  }
  
  private static byte[] buildKeyBytes(VirtualKeyPrivate key) {
    // Fields are concatenated in this fixed order with no separators or length prefixes, so any
    // change to the order or encoding changes the bytes passed to signature verification.
    ArrayList<byte[]> keyBytes = new ArrayList<byte[]>();
    // String fields use getBytes() with the platform default charset; a null id, shared device id,
    // Bluetooth name or allowed-actions string throws a NullPointerException.
    keyBytes.add(key.getId().getBytes());
    keyBytes.add(
        Utils.intToByteArray(
            (int) key.getSerialNumber(), 4));
    keyBytes.add(
        Utils.intToByteArray(
            (int) (key.getIntervalStartDate().getMillis() / 1000L),
            4));
    keyBytes.add(
        Utils.intToByteArray(
            (int) (key.getIntervalEndDate().getMillis() / 1000L),
            4));
    keyBytes.add(key.getSharedDeviceId().getBytes());
    keyBytes.add(key.getBluetoothName().getBytes());
    keyBytes.add(Base64.decode(key.getSharedDevicePublicKey(), 0));
    keyBytes.add(
        Utils.intToByteArray(
            (int) key.getEcuMessageVersion(), 1));
    // The online-key flag adds a single byte, 1 or 0.
    if (key.isFlagClientDevicePublicKeyOnline()) {
      keyBytes.add(new byte[]{1});
    } else {
      keyBytes.add(new byte[]{0});
    }
    keyBytes.add(key.getClientDeviceActionsAllowed().getBytes());
    keyBytes.add(
        Utils.intToByteArray(
            key.getClientDeviceNumberOfActionsAllowed(), 4));
    // The first pass sums lengths and the second copies; both skip null and empty arrays in the
    // same way, so the buffer is filled exactly.
    int bufferLength = 0;
    Iterator iterator = keyBytes.iterator();
    while (iterator.hasNext()) {
      byte[] bytes = (byte[]) iterator.next();
      if (Utils.nonNull(bytes) && bytes.length > 0) {
        bufferLength += bytes.length;
      }
    }
    byte[] buffer = new byte[bufferLength];
    int index = 0;
    Iterator copyIterator = keyBytes.iterator();
    while (copyIterator.hasNext()) {
      byte[] bytes = (byte[]) copyIterator.next();
      if (Utils.nonNull(bytes) && bytes.length > 0) {
        System.arraycopy(bytes, 0, buffer, index, bytes.length);
        index += bytes.length;
      }
    }
    
    return buffer;
  }
  
  @Override
  public final String getName() {
    return "GetVirtualKeys";
  }
  
  /**
   * Ignores the error and emits a blank VirtualKeyPrivate.
   */
  private static SingleSource emptyKeyOnError(Throwable throwable) throws Exception {
    return new SingleJust<>(new VirtualKeyPrivate()
    );
  }
  
  /**
   * Static wrappers from here down let lambdas and other callers reach the private steps without a
   * throws clause; checked exceptions propagate unchanged through rethrow.
   */
  public static List callPassthroughKeys(List keys, VirtualKeyPrivate key) {
    try {
      return passthroughKeys(keys, key);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callSelectKey(GetVirtualKeysUseCase useCase, VirtualKeyPrivate key) {
    try {
      return useCase.selectKey(key);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static List callPassthroughLists(List keys, List ecuMessages) {
    try {
      return passthroughLists(keys, ecuMessages);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static Iterable callAsIterable(List keys) {
    try {
      return asIterable(keys);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callFetchVirtualKeys(GetVirtualKeysUseCase useCase, List keys) {
    try {
      return useCase.fetchVirtualKeys(keys);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callFetchEcuMessages(GetVirtualKeysUseCase useCase, List keys) {
    try {
      return useCase.fetchEcuMessages(keys);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callEmptyKeyOnError(Throwable throwable) {
    try {
      return emptyKeyOnError(throwable);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static SingleSource callHandleMissingKey(GetVirtualKeysUseCase useCase, List keys,
      Throwable throwable) {
    try {
      return useCase.handleMissingKey(keys, throwable);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
