/*
 * A single shared Provider whose get builds a new JobExecutor on every call rather than handing
 * back a cached one.
 */
package com.solraria.kaas.library.executor;

import javax.inject.Provider;

public final class ExecutorProvider implements Provider {
  private static final ExecutorProvider INSTANCE = new ExecutorProvider();

  public static ExecutorProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object get() {
    return new JobExecutor();
  }
}
