/*
 * A Single source that defers a two-array RxSecurityCore call until subscription, then passes both
 * arrays and the emitter to one of two static methods chosen by kind. Each new subscriber runs the
 * call again with the same arrays.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandTwoBytesOnSubscribe implements SingleOnSubscribe
{
   public final RxSecurityCore command;
   /**
    * Held by reference, so edits made before subscription reach the call.
    */
   public final byte[] first;
   public final byte[] second;
   public final int kind;

   public CommandTwoBytesOnSubscribe(RxSecurityCore command, byte[] first, byte[] second, int kind)
   {
      this.kind = kind;
      this.command = command;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void subscribe(SingleEmitter emitter)
   {
      // Kind 0 opens the TLS session and any other value signs. Both arrays are
      // passed in constructor order.
      switch (this.kind) {
         // Every kind other than 0, negatives included, takes the default branch.
         case 0:
         RxSecurityCore.callSendEncodedCommandWithKey(this.command, this.first, this.second, emitter);
         break;
         default:
         RxSecurityCore.callEmitEncodedCommand(this.command, this.first, this.second, emitter);
         break;
      }
   }
}
