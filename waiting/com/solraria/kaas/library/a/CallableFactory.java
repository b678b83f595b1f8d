/*
 * Builds BleRequestUseCase objects for dependency injection by keeping one provider for each of
 * the ten constructor arguments. The fields are set only in the constructor and read only in get,
 * so the factory keeps no use case between calls. The static create path reaches the same
 * constructor directly from ready instances.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.Utils;
import com.solraria.kaas.library.dispatch.Dispatcher;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.messaging.BatchSender;
import com.solraria.kaas.library.internal.messaging.ResponseHandler;
import com.solraria.kaas.library.internal.messaging.keys.KeyStorage;
import com.solraria.kaas.library.e.AppPreferences;

import javax.inject.Provider;

/**
 * Supplies BleRequestUseCase instances. get builds a new one on every call and pulls each
 * dependency from its provider at that moment.
 */
public final class CallableFactory implements Provider {
  /**
   * Each provider field matches one BleRequestUseCase constructor argument. Adding a dependency
   * means adding a field here, a constructor parameter and an argument in both get and create.
   */
  private Provider<KeyStorage> keyStoreProvider;
  
  private Provider<SecurityController> securityControllerProvider;
  
  private Provider<KaasBleClient> bleClientProvider;
  
  private Provider<Dispatcher> dispatcherProvider;
  
  private Provider<Utils> syncProvider;
  
  private Provider<AppPreferences> sessionStateProvider;
  
  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;
  
  private Provider<BatchSender> batchSenderProvider;
  
  private Provider<ResponseHandler> responseHandlerProvider;
  
  /**
   * Supplies the SelectedVirtualKeyProvider that fills the keyExtractor slot of the use case
   * constructor.
   */
  private Provider<SelectedVirtualKeyProvider> keyExtractorProvider;
  
  public CallableFactory(
      Provider<KeyStorage> keyStoreProvider,
      Provider<SecurityController> securityControllerProvider,
      Provider<KaasBleClient> bleClientProvider,
      Provider<Dispatcher> dispatcherProvider,
      Provider<Utils> syncProvider,
      Provider<AppPreferences> sessionStateProvider,
      Provider<VirtualKeyRepository> virtualKeyRepositoryProvider,
      Provider<BatchSender> batchSenderProvider,
      Provider<ResponseHandler> responseHandlerProvider,
      Provider<SelectedVirtualKeyProvider> keyExtractorProvider) {
    // The constructor only stores the providers and calls none of them. Dependencies are resolved
    // later, once per get, instead of once per factory.
    this.keyStoreProvider = keyStoreProvider;
    this.securityControllerProvider = securityControllerProvider;
    this.bleClientProvider = bleClientProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.syncProvider = syncProvider;
    this.sessionStateProvider = sessionStateProvider;
    this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
    this.batchSenderProvider = batchSenderProvider;
    this.responseHandlerProvider = responseHandlerProvider;
    this.keyExtractorProvider = keyExtractorProvider;
  }
  
  /**
   * Builds the same use case from ready instances, for callers that hold no providers.
   */
  public static BleRequestUseCase create(
      Dispatcher dispatcher,
      Utils logger,
      AppPreferences sessionState,
      KaasBleClient bleClient,
      VirtualKeyRepository virtualKeyRepository,
      SelectedVirtualKeyProvider keyExtractor,
      KeyStorage keyStore,
      SecurityController securityController,
      BatchSender batchSender,
      ResponseHandler responseHandler) {
    // create is static and reads no field, so it needs no factory instance and calls no provider.
    // Any change to the BleRequestUseCase constructor must be matched here and in get.
    return
        new BleRequestUseCase(dispatcher,
            logger, sessionState,
            bleClient, virtualKeyRepository,
            keyExtractor, keyStore,
            securityController, batchSender,
            responseHandler);
  }
  
  /**
   * Because the class implements the raw Provider type, get returns Object, and callers must cast
   * the result to BleRequestUseCase.
   */
  @Override
  public final Object get() {
    // The arguments follow the constructor order that create also uses, with syncProvider filling
    // the logger slot.
    return new BleRequestUseCase(
        dispatcherProvider.get(),
        syncProvider.get(),
        sessionStateProvider.get(),
        bleClientProvider.get(),
        virtualKeyRepositoryProvider.get(),
        keyExtractorProvider.get(),
        keyStoreProvider.get(),
        securityControllerProvider.get(),
        batchSenderProvider.get(), responseHandlerProvider.get());
  }
}
