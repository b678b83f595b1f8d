/*
 * A Single source that waits until subscription, then hands three byte arrays and the emitter to
 * one of two static RxSecurityCore methods, chosen by kind. Signalling success or error on the
 * emitter is left to the called method.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandThreeBytesOnSubscribe implements SingleOnSubscribe
{
   public final RxSecurityCore command;
   /**
    * The arrays are kept by reference, so changes made to them after construction are seen when
    * the call runs.
    */
   public final byte[] first;
   public final byte[] second;
   public final byte[] third;
   public final int kind;

   public CommandThreeBytesOnSubscribe(RxSecurityCore command, byte[] first, byte[] second, byte[] third, int kind) {
      this.kind = kind;
      this.command = command;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final void subscribe(SingleEmitter emitter)
   {
      // Kind 0 runs the Desfire authentication and any other value the signature check. The three
      // arrays are passed in constructor order.
      switch (this.kind) {
         // Only 0 is special; any other kind, such as 2 or -1, reaches the default branch.
         case 0:
         RxSecurityCore.callEmitProcessedCommand(this.command, this.first, this.second, this.third, emitter);
         break;
         default:
         RxSecurityCore.callSendEncodedCommand(this.command, this.first, this.second, this.third, emitter);
         break;
      }
   }
}
