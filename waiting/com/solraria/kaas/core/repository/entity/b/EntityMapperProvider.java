/*
 * Creates a new getEncodedCommand instance on every get call, while the provider itself is shared
 * as the single static instance in InstanceHolder.
 */
package com.solraria.kaas.core.repository.entity.b;

import javax.inject.Provider;

public final class EntityMapperProvider implements Provider {
  @Override
  public final Object get() {
    return new getEncodedCommand();
  }

  public static EntityMapperProvider EntityMapperProvider() {
    return InstanceHolder.getInstance();
  }

  public static final class InstanceHolder {
    public static final EntityMapperProvider INSTANCE = new EntityMapperProvider();

    public static EntityMapperProvider getInstance() {
      return INSTANCE;
    }
  }
}
