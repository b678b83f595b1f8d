/*
 * Each get() call returns a new setEncodedCommand object, while the provider itself is a lazily
 * created singleton reached through setEncodedCommand().
 */
package com.solraria.kaas.core.repository.net.d;

import javax.inject.Provider;

public final class JsonMapperProvider implements Provider {
  @Override
  public final Object get() {
    return new setEncodedCommand();
  }

  public static JsonMapperProvider setEncodedCommand() {
    return InstanceHolder.getInstance();
  }

  public static final class InstanceHolder {
    public static final JsonMapperProvider INSTANCE = new JsonMapperProvider();

    public static JsonMapperProvider getInstance() {
      return INSTANCE;
    }
  }
}
