package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import javax.inject.Provider;

/**
 * A factory for creating CertificatePinner objects.
 */
public final class CertificatePinnerFactory implements Provider {
  private final RepositoryModule module;

  /**
   * Instances come only from create().
   */
  private CertificatePinnerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // A null pinner from the module becomes an immediate NullPointerException here instead of
    // failing later where the pinner is used.
    CertificatePinner provided = module.certificatePinner();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Creates a new CertificatePinnerFactory valid for a given module .
   *
   * @param module the repository module
   * @return A new CertificatePinnerFactory object.
   */
  public static CertificatePinnerFactory create(RepositoryModule module) {
    return new CertificatePinnerFactory(module);
  }
}
