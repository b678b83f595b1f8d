/*
 * Holds one boolean read through isEnabled. The injected no-argument constructor leaves it false,
 * and the other constructor sets it.
 */
package com.solraria.kaas.library.mapper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class SessionFlag {
  private boolean enabled;

  @Inject
  public SessionFlag() {
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public SessionFlag(boolean enabled) {
    this.enabled = enabled;
  }
}
