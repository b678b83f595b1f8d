/*
 * A single shared provider whose get creates a new Checks object on every call, with nothing
 * cached between calls.
 */
package com.solraria.kaas.library.executor;

import com.solraria.kaas.library.Checks;

import javax.inject.Provider;

public final class SyncProvider implements Provider {
  private static final SyncProvider INSTANCE = new SyncProvider();

  public static SyncProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object get() {
    return new Checks();
  }
}
