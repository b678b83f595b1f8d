/*
 * Provider reached through one static instance; it constructs a new VirtualKeyConverter each time
 * get is called.
 */
package com.solraria.kaas.library.mapper;

import javax.inject.Provider;

public final class KeyConverterProvider implements Provider {
  private static final KeyConverterProvider INSTANCE = new KeyConverterProvider();

  public static KeyConverterProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object get() {
    return new VirtualKeyConverter();
  }
}
