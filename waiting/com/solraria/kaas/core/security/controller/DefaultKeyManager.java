package com.solraria.kaas.core.security.controller;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.controller.session.EccSessionKey;
import com.solraria.kaas.core.security.controller.session.SessionKey;
import com.solraria.kaas.core.security.controller.session.SessionManager;
import com.solraria.kaas.core.security.controller.storage.KeyStorage;
import com.solraria.kaas.core.security.core.EccKeyProvider;
import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.internal.SecurityKeys;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Keeps one stored session key per slot. The key is created on the first request and restored from
 * storage afterwards.
 */
public final class DefaultKeyManager implements KeyManager {

  private final SessionManager serialNumber;
  private final KeyStorage ecuMessage;
  private final EccKeyProvider ecuCommandPrivate;

  /**
   * Seconds to wait in getKeys before resolving keys. It starts at 0, meaning no wait.
   */
  private int delaySeconds = 0;

  @Inject
  public DefaultKeyManager(
      SessionManager serialNumber,
      KeyStorage ecuMessage,
      EccKeyProvider ecuCommandPrivate) {

    this.serialNumber = serialNumber;
    this.ecuMessage = ecuMessage;
    this.ecuCommandPrivate = ecuCommandPrivate;
  }

  @Override
  public final void clear() {
    ecuMessage.clear();
    serialNumber.reset();
  }

  @Override
  public final void setDelay(int seconds) {
    this.delaySeconds = seconds;
  }

  @Override
  public final Single<Boolean> configure(boolean toConfirm) {
    // Always emits true once setFlag returns. An exception from setFlag reaches the subscriber as
    // an error.
    return Single.create((SingleEmitter<Boolean> emitter) -> emitSerialNumberFlag(toConfirm, emitter))
        .t(Schedulers.b);
  }

  @Override
  public final Single<SessionManager.Status> getStatus() {
    return Single.just(serialNumber.getStatus());
  }

  @Override
  public final Single<SecurityKeys> getKeys(boolean isQueuing) {
    KeyStorage.Slot type = isQueuing ? KeyStorage.Slot.QUEUED : KeyStorage.Slot.DIRECT;

    // The slot is read when getKeys is called, not at subscription. The delay applies to the value
    // already read.
    return Single.just(ecuMessage.read(type))
        .delay(delaySeconds, TimeUnit.SECONDS, Schedulers.b)
        .flatMap(resolveCommand(isQueuing, type))
        .map(command -> toEcuCommand(command));
  }

  // Creates and stores a new key when the slot is empty, otherwise restores the stored one.
  private Function<String, SingleSource<SessionKey>> resolveCommand(boolean isQueuing, KeyStorage.Slot type) {
    // A null or empty stored value means the slot has no key yet, so a keypair is generated,
    // wrapped, stored and emitted. A restored key is never written back.
    return sdc -> {
      if (TextUtils.isEmpty(sdc)) {
        return ecuCommandPrivate.getKeypair()
            .map(eccKeypair -> newCommandFromKeypair(eccKeypair))
            .map(command -> serializeCommand(isQueuing, command))
            .h(command -> storeCommand(type, command));
      } else {
        return Single.create((SingleEmitter<EccSessionKey> emitter) -> decodeCommand(sdc, emitter))
            .map(command -> encodeCommand(isQueuing, command));
      }
    };
  }

  private static EccSessionKey newCommandFromKeypair(EccKeypair eccKeypair) throws Exception {
    return new EccSessionKey(eccKeypair.getPrivateKey(), eccKeypair.getPublicKey());
  }

  private static void decodeCommand(String command, SingleEmitter<EccSessionKey> emitter) throws Exception {
    // Malformed Base64 throws IllegalArgumentException, which Single.create passes to the
    // subscriber as an error.
    byte[] decoded = Base64.decode(command, Base64.DEFAULT);
    EccSessionKey cm = new EccSessionKey(decoded);
    emitter.onSuccess(cm);
  }

  private SessionKey serializeCommand(boolean isQueuing, EccSessionKey command) throws Exception {
    return serialNumber.createSessionKey(command, isQueuing);
  }

  private SessionKey encodeCommand(boolean isQueuing, EccSessionKey command) throws Exception {
    return serialNumber.restoreSessionKey(command, isQueuing);
  }

  private void emitSerialNumberFlag(boolean toConfirm, SingleEmitter<Boolean> emitter) throws Exception {
    serialNumber.setFlag(toConfirm);
    emitter.onSuccess(true);
  }

  private void storeCommand(KeyStorage.Slot cmd, SessionKey command) throws Exception {
    // Base64.DEFAULT output may contain line breaks. Decoding with DEFAULT accepts them, so the
    // stored string round-trips through decodeCommand.
    String encoded = Base64.encodeToString(command.toBytes(), Base64.DEFAULT);

    ecuMessage.write(cmd, encoded);
  }

  private static SecurityKeys toEcuCommand(SessionKey command) throws Exception {
    // Assumes the session manager returns an EccSessionKey. Any other SessionKey throws
    // ClassCastException.
    EccSessionKey cm = (EccSessionKey) command;

    return new SecurityKeys(cm.getPrivateKey(), cm.getPublicKey());
  }
}
