/*
 * A stateless factory whose get() builds a new getId on each call, and whose static
 * EntityMapperProvider() hands out the one instance held by InstanceHolder.
 */
package com.solraria.kaas.core.repository.entity.b;

import javax.inject.Provider;

public final class EntityIdMapperProvider implements Provider {
  @Override
  public final Object get() {
    return new getId();
  }

  public static EntityIdMapperProvider EntityMapperProvider() {
    return InstanceHolder.getInstance();
  }

  public static final class InstanceHolder {
    public static final EntityIdMapperProvider INSTANCE = new EntityIdMapperProvider();

    public static EntityIdMapperProvider getInstance() {
      return INSTANCE;
    }
  }
}
