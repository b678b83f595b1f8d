package com.solraria.kaas.core.repository.net.d;

import javax.inject.Provider;

public final class EcuCommandPrivate implements Provider {
  @Override
  public final Object get() {
    return new setEncodedCommand();
  }

  public static EcuCommandPrivate setEncodedCommand() {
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
