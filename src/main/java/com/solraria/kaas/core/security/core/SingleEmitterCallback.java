package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;

/**
 * One object serves as either the handshake or the authentication callback, and each result is
 * handed with its emitter to RxSecurityCore.
 */
public final class SingleEmitterCallback
   implements JniSecurityCore.HandshakeCallback,
              JniSecurityCore.AuthenticationCallback
{
   public final SingleEmitter emitter;

   public SingleEmitterCallback(SingleEmitter emitter, int kind)
   {
      this.emitter = emitter;
   }

   @Override
   public void onAuthenticationResult(int command, int status)
   {
      RxSecurityCore.callEmitSharedDevice(this.emitter, command, status);
   }

   @Override
   public void onHandshakeResult(int status)
   {
      RxSecurityCore.callEmitSerialNumberResult(this.emitter, status);
   }
}
