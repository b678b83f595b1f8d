package com.solraria.kaas.core.repository.entity.b;

import javax.inject.Provider;

public final class EcuCommandPrivate implements Provider {
  @Override
  public final Object get() {
    // A new object is created on every call, so this factory does no caching.
    return new getEncodedCommand();
  }

  public static EcuCommandPrivate EcuCommandPrivate() {
    return InstanceHolder.getInstance();
  }

  /**
   * The holder class creates the single stateless factory on first use, and class initialisation
   * makes that thread-safe.
   */
  public static final class InstanceHolder {
    public static final EcuCommandPrivate INSTANCE = new EcuCommandPrivate();

    public static EcuCommandPrivate getInstance() {
      return INSTANCE;
    }
  }
}
