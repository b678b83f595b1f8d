/*
 * Creates BleSessionCommand objects, either lazily from six injected providers or directly from
 * ready values through the static newInstance. The constructor only stores the providers. Nothing
 * is resolved until get runs, and then each provider is asked once in constructor order, so every
 * get yields a separate command built from whatever those providers return at that moment.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.KaasBleClient;

import javax.inject.Provider;

/**
 * Provider of BleSessionCommand; each get() builds a new command from the six providers.
 */
public final class SessionRequestTokenFactory implements Provider {
  private Provider<com.solraria.kaas.library.executor.ThreadExecutor> executorProvider;

  private Provider<com.solraria.kaas.library.Checks> syncHelperProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<com.solraria.kaas.library.internal.KeySource> internalCallableProvider;

  /**
   * This field and secondAsyncProvider share the Storage type, so only their position in the
   * constructor call tells them apart; swapping them would compile unnoticed.
   */
  private Provider<com.solraria.kaas.library.internal.data.Storage> firstAsyncProvider;

  private Provider<com.solraria.kaas.library.internal.data.Storage> secondAsyncProvider;

  public SessionRequestTokenFactory(Provider<com.solraria.kaas.library.executor.ThreadExecutor> executorProvider,
      Provider<com.solraria.kaas.library.Checks> syncHelperProvider, Provider<KaasBleClient> bleClientProvider,
      Provider<com.solraria.kaas.library.internal.KeySource> internalCallableProvider,
      Provider<com.solraria.kaas.library.internal.data.Storage> firstAsyncProvider,
      Provider<com.solraria.kaas.library.internal.data.Storage> secondAsyncProvider) {
    // Only the providers are kept here, not their values.
    this.executorProvider = executorProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.bleClientProvider = bleClientProvider;
    this.internalCallableProvider = internalCallableProvider;
    this.firstAsyncProvider = firstAsyncProvider;
    this.secondAsyncProvider = secondAsyncProvider;
  }

  /**
   * Builds the same command from ready values without going through the providers.
   */
  public static BleSessionCommand newInstance(com.solraria.kaas.library.executor.ThreadExecutor executor,
      com.solraria.kaas.library.Checks syncHelper, KaasBleClient bleClient,
      com.solraria.kaas.library.internal.KeySource keySource,
      com.solraria.kaas.library.internal.data.Storage firstStorage,
      com.solraria.kaas.library.internal.data.Storage secondStorage) {
    // Uses the same argument order as get, so firstStorage maps to the same constructor slot as
    // firstAsyncProvider.
    return new BleSessionCommand(executor, syncHelper, bleClient, keySource, firstStorage, secondStorage);
  }

  /**
   * Because the class implements the raw Provider type, get returns Object and callers must cast
   * the result to BleSessionCommand.
   */
  @Override
  public final Object get() {
    // Arguments follow constructor order, so firstAsyncProvider fills the first Storage parameter
    // and secondAsyncProvider the second.
    return new BleSessionCommand(
        executorProvider.get(), syncHelperProvider.get(), bleClientProvider.get(), internalCallableProvider.get(), firstAsyncProvider.get(), secondAsyncProvider.get());
  }
}
