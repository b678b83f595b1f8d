/*
 * Operations DefaultKeyManager implements: clearing storage, setting a read delay, setting the
 * auth flag, reading keystore state, and fetching keys per slot.
 */
package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.vault.keystore.KeystoreManager;

import io.reactivex.Single;

public interface KeyManager {

  void clear();

  void setDelay(int seconds);

  Single<Boolean> configure(boolean toConfirm);

  Single<KeystoreManager.KeystoreState> getStatus();

  Single<EccKeypair> getKeys(boolean isQueuing);
}
