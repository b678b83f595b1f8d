package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandTwoBytesOnSubscribe implements SingleOnSubscribe
{
   public final EcuCommandPrivate command;
   public final byte[] first;
   public final byte[] second;
   public final int kind;

   public CommandTwoBytesOnSubscribe(EcuCommandPrivate command, byte[] first, byte[] second, int kind)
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
         EcuCommandPrivate.invokeEmitCommandResult(this.command, this.first, this.second, emitter);
         break;
         default:
         EcuCommandPrivate.invokeEmitEncodedCommand(this.command, this.first, this.second, emitter);
         break;
      }
   }
}
