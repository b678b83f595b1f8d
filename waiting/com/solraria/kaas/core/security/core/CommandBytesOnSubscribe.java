package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandBytesOnSubscribe implements SingleOnSubscribe
{
   public final EcuCommandPrivate command;
   public final byte[] payload;
   public final int kind;

   public CommandBytesOnSubscribe(EcuCommandPrivate command, byte[] payload, int kind)
   {
      this.kind = kind;
      this.command = command;
      this.payload = payload;
   }

   @Override
   public final void subscribe(SingleEmitter emitter)
   {
      // Kind 0 emits the serial number, 1 the device secret, and any other value the encoded
      // message. The payload array is captured at construction and read only at subscribe time.
      switch (this.kind) {
         case 0:
         EcuCommandPrivate.invokeEmitSerialNumber(this.command, this.payload, emitter);
         break;
         case 1:
         EcuCommandPrivate.invokeEmitDeviceSecret(this.command, this.payload, emitter);
         break;
         default:
         EcuCommandPrivate.invokeEmitEncodedMessage(this.command, this.payload, emitter);
         break;
      }
   }
}
