/*
 * Hands out ECC keypairs kept in two storage slots, picked by the queuing flag, and drives the
 * keystore manager that protects them. getKeys reads the slot, waits the set delay, then either
 * generates, wraps and stores a new keypair or decodes and unwraps the stored one, and converts
 * the result to an EccKeypair. The queuing flag also selects the wrap mode passed to the keystore
 * manager.
 */
package com.solraria.kaas.core.security.controller;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.controller.storage.KeyStorage;
import com.solraria.kaas.core.security.core.RxSecurityCore;
import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.vault.keystore.KeyBlob;
import com.solraria.kaas.core.security.vault.keystore.KeystoreManager;
import com.solraria.kaas.core.security.vault.keystore.WrappedKeyPair;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class DefaultKeyManager implements KeyManager {

  private final KeystoreManager serialNumber;
  private final KeyStorage ecuMessage;
  private final RxSecurityCore ecuCommandPrivate;

  /**
   * Seconds getKeys waits before resolving a slot; 0 until setDelay is called, and read when each
   * getKeys chain is built.
   */
  private int delaySeconds = 0;

  @Inject
  public DefaultKeyManager(
      KeystoreManager serialNumber,
      KeyStorage ecuMessage,
      RxSecurityCore ecuCommandPrivate) {

    this.serialNumber = serialNumber;
    this.ecuMessage = ecuMessage;
    this.ecuCommandPrivate = ecuCommandPrivate;
  }

  @Override
  public final void clear() {
    ecuMessage.clear();
    serialNumber.clear();
  }

  @Override
  public final void setDelay(int seconds) {
    this.delaySeconds = seconds;
  }

  @Override
  public final Single<Boolean> configure(boolean toConfirm) {
    // Single.create routes any exception from setAuthRequired to onError, and the work runs on the
    // computation scheduler.
    return Single.create((SingleEmitter<Boolean> emitter) -> emitSerialNumberFlag(toConfirm, emitter))
        .subscribeOn(Schedulers.computation());
  }

  @Override
  public final Single<KeystoreManager.KeystoreState> getStatus() {
    // state() is read when getStatus is called, so every subscription to this Single sees that one
    // snapshot.
    return Single.just(serialNumber.state());
  }

  @Override
  public final Single<EccKeypair> getKeys(boolean isQueuing) {
    KeyStorage.Slot type = isQueuing ? KeyStorage.Slot.QUEUED : KeyStorage.Slot.DIRECT;

    // The slot is read eagerly at call time, not on subscription, and the result must be non-null
    // because Single.just rejects null; the delay runs before resolveCommand sees the string.
    return Single.just(ecuMessage.read(type))
        .delay(delaySeconds, TimeUnit.SECONDS, Schedulers.computation())
        .flatMap(resolveCommand(isQueuing, type))
        .map(command -> toEcuCommand(command));
  }

  // Creates and stores a new key when the slot is empty, otherwise restores the stored one.
  private Function<String, SingleSource<KeyBlob>> resolveCommand(boolean isQueuing, KeyStorage.Slot type) {
    return sdc -> {
      // Null and empty strings both count as an empty slot; e.g. a first call with isQueuing true
      // generates a keypair, wraps it in queuing mode and writes it to QUEUED.
      if (TextUtils.isEmpty(sdc)) {
        return ecuCommandPrivate.getKeypair()
            .map(eccKeypair -> newCommandFromKeypair(eccKeypair))
            .map(command -> serializeCommand(isQueuing, command))
            .doOnSuccess(command -> storeCommand(type, command));
      } else {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException, delivered as onError.
        return Single.create((SingleEmitter<KeyBlob> emitter) -> decodeCommand(sdc, emitter))
            .map(command -> encodeCommand(isQueuing, command));
      }
    };
  }

  private static WrappedKeyPair newCommandFromKeypair(EccKeypair eccKeypair) throws Exception {
    return new WrappedKeyPair(eccKeypair.getPrivateKey(), eccKeypair.getPublicKey());
  }

  private static void decodeCommand(String command, SingleEmitter<KeyBlob> emitter) throws Exception {
    byte[] decoded = Base64.decode(command, Base64.DEFAULT);
    KeyBlob cm = new KeyBlob(decoded);
    emitter.onSuccess(cm);
  }

  private KeyBlob serializeCommand(boolean isQueuing, WrappedKeyPair command) throws Exception {
    return serialNumber.wrap(command, isQueuing);
  }

  private KeyBlob encodeCommand(boolean isQueuing, KeyBlob command) throws Exception {
    return serialNumber.unwrap(command, isQueuing);
  }

  private void emitSerialNumberFlag(boolean toConfirm, SingleEmitter<Boolean> emitter) throws Exception {
    serialNumber.setAuthRequired(toConfirm);
    emitter.onSuccess(true);
  }

  private void storeCommand(KeyStorage.Slot cmd, KeyBlob command) throws Exception {
    // DEFAULT adds line breaks; decodeCommand also uses DEFAULT, which accepts them, so the two
    // flags must stay matched.
    String encoded = Base64.encodeToString(command.getData(), Base64.DEFAULT);

    ecuMessage.write(cmd, encoded);
  }

  private static EccKeypair toEcuCommand(KeyBlob command) throws Exception {
    // Assumes the keystore manager returns a WrappedKeyPair. Any other KeyBlob throws
    // ClassCastException.
    WrappedKeyPair cm = (WrappedKeyPair) command;

    return new EccKeypair(cm.getBytes(), cm.getEncodedBytes());
  }
}
