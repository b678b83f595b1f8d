/*
 * Adapts the native core's four push callbacks to one Flowable emitter, so one instance can be
 * registered for any of them. Byte arrays from the data and output callbacks go straight to
 * onNext. Status objects are handed with the emitter to RxSecurityCore helpers.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.FlowableEmitter;

public final class FlowableEmitterCallback
   implements JniSecurityCore.AuthStatusCallback,
              JniSecurityCore.SessionStatusCallback,
              JniSecurityCore.OutputCallback,
              JniSecurityCore.DataCallback
{
   public final int kind;
   public final FlowableEmitter emitter;

   public FlowableEmitterCallback(FlowableEmitter emitter, int kind)
   {
      this.kind = kind;

      // Every branch stores the emitter the same way, so kind does not change what is built.
      switch (kind) {
         case 1:
         this.emitter = emitter;
         break;
         case 2:
         this.emitter = emitter;
         break;
         case 3:
         this.emitter = emitter;
         break;
         default:
         this.emitter = emitter;
         break;
      }
   }

   @Override
   public void onAuthenticationStatusChanged(DesfireStatus authStatus)
   {
      // Status objects go through RxSecurityCore helpers rather than straight to onNext.
      RxSecurityCore.callPushId(this.emitter, authStatus);
   }

   @Override
   public void onDataReceived(byte[] payload)
   {
      // JniSecurityCore calls this only when a data callback is registered; the payload arrives
      // unchanged.
      this.emitter.onNext(payload);
   }

   @Override
   public void onOutput(byte[] out)
   {
      // All kinds reach the single default branch.
      switch (this.kind) {
         default:
         this.emitter.onNext(out);
         break;
      }
   }

   @Override
   public void onSessionStatusChanged(TlsStatusMessage message)
   {
      // JniSecurityCore invokes this at once on registration with the current session state, so
      // the stream starts with the present status.
      RxSecurityCore.callPushMessage(this.emitter, message);
   }
}
