/*
 * Fills the five collaborator fields of a DefaultSecurityController by writing them directly. An
 * instance holds one provider per collaborator, and injectMembers takes one value from each
 * provider and passes it to the matching static setter. The static setters can also be called on
 * their own to set a single field without any provider. The only state is the five provider
 * references fixed at construction.
 */
package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.core.security.controller.encryption.Encryptor;
import com.solraria.kaas.core.security.controller.signing.Signer;
import com.solraria.kaas.core.security.controller.storage.StorageAccess;
import com.solraria.kaas.core.security.core.EccKeyProvider;

import javax.inject.Provider;

/**
 * Assigns dependencies directly into DefaultSecurityController fields, so those fields must stay
 * visible to this package.
 */
public final class SecurityControllerInjector {
  /**
   * Each provider's get runs once per injectMembers call, so whether controllers share a
   * collaborator depends on what the provider returns.
   */
  private Provider<Signer> signerProvider;
  private Provider<StorageAccess> storageAccessProvider;
  private Provider<EccKeyProvider> keyProviderProvider;
  private Provider<Encryptor> encryptorProvider;
  private Provider<KeyManager> keyManagerProvider;

  /**
   * No null checks here; a null provider only fails, with NullPointerException, when injectMembers
   * reaches its get call.
   */
  public SecurityControllerInjector(Provider<Signer> signerProvider,
      Provider<StorageAccess> storageAccessProvider, Provider<EccKeyProvider> keyProviderProvider,
      Provider<Encryptor> encryptorProvider, Provider<KeyManager> keyManagerProvider) {
    this.signerProvider = signerProvider;
    this.storageAccessProvider = storageAccessProvider;
    this.keyProviderProvider = keyProviderProvider;
    this.encryptorProvider = encryptorProvider;
    this.keyManagerProvider = keyManagerProvider;
  }

  /**
   * Each static setter overwrites the field unconditionally, null included, so the last call wins.
   */
  public static void injectStorageAccess(DefaultSecurityController controller,
      StorageAccess storageAccess) {
    controller.storageAccess = storageAccess;
  }

  public static void injectKeyManager(DefaultSecurityController controller, KeyManager keyManager) {
    controller.keyManager = keyManager;
  }

  public static void injectSigner(DefaultSecurityController controller, Signer signer) {
    controller.signer = signer;
  }

  /**
   * Throws ClassCastException unless instance is a DefaultSecurityController. The providers' get
   * calls run in this fixed order: signer first, storage access last.
   */
  public final void injectMembers(Object instance) {
    // The cast comes before any get call, so a wrong instance type triggers no provider work.
    DefaultSecurityController controller = (DefaultSecurityController) instance;
    injectSigner(controller, signerProvider.get());
    injectEncryptor(controller, encryptorProvider.get());
    injectKeyManager(controller, keyManagerProvider.get());
    injectKeyProvider(controller, keyProviderProvider.get());
    // If any get throws, fields set by earlier steps stay assigned; for example, a failing key
    // manager provider leaves signer and encryptor set and the rest untouched.
    injectStorageAccess(controller, storageAccessProvider.get());
  }

  public static void injectEncryptor(DefaultSecurityController controller, Encryptor encryptor) {
    controller.encryptor = encryptor;
  }

  public static void injectKeyProvider(DefaultSecurityController controller,
      EccKeyProvider keyProvider) {
    controller.keyProvider = keyProvider;
  }
}
