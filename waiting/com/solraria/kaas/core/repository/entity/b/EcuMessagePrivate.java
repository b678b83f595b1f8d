package com.solraria.kaas.core.repository.entity.b;

import javax.inject.Provider;

public final class EcuMessagePrivate implements Provider {
  @Override
  public final Object get() {
    return new getId();
  }

  public static EcuMessagePrivate EcuCommandPrivate() {
    return InstanceHolder.getInstance();
  }

  public static final class InstanceHolder {
    public static final EcuMessagePrivate INSTANCE = new EcuMessagePrivate();

    public static EcuMessagePrivate getInstance() {
      return INSTANCE;
    }
  }
}
