package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandTwoBytesOnSubscribe implements SingleOnSubscribe
{
   public final RxSecurityCore command;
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
      // Kind 0 emits the command result and any other value the encoded command. Both arrays are
      // passed in constructor order.
      switch (this.kind) {
         case 0:
         RxSecurityCore.invokeEmitCommandResult(this.command, this.first, this.second, emitter);
         break;
         default:
         RxSecurityCore.invokeEmitEncodedCommand(this.command, this.first, this.second, emitter);
         break;
      }
   }
}
