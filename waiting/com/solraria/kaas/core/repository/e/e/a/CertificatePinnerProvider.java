/*
 * Supplies a CertificatePinner through the javax.inject Provider interface: each get call asks the
 * held setEncodedCommand module for one and throws NullPointerException if the module returns
 * null.
 */
package com.solraria.kaas.core.repository.e.e.a;

import com.solraria.kaas.core.repository.CertificatePinner;

import java.util.Objects;

import javax.inject.Provider;

public final class CertificatePinnerProvider implements Provider {
  public final setEncodedCommand module;

  public CertificatePinnerProvider(setEncodedCommand module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    CertificatePinner certificatePinner = module.setEncodedCommand();
    Objects.requireNonNull(certificatePinner, "Cannot return null from a non-@Nullable @Provides method");
    return certificatePinner;
  }

  /**
   * Static factory with the same effect as the constructor; the module is only stored here and is
   * first called in get.
   */
  public static CertificatePinnerProvider setEncodedCommand(setEncodedCommand module) {
    return new CertificatePinnerProvider(module);
  }
}
