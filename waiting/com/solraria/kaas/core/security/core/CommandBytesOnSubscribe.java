package com.solraria.kaas.core.security.core;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandBytesOnSubscribe implements SingleOnSubscribe
{
   public final RxSecurityCore command;
   public final byte[] payload;
   public final int kind;

   public CommandBytesOnSubscribe(RxSecurityCore command, byte[] payload, int kind)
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
         RxSecurityCore.invokeEmitSerialNumber(this.command, this.payload, emitter);
         break;
         case 1:
         RxSecurityCore.invokeEmitDeviceSecret(this.command, this.payload, emitter);
         break;
         default:
         RxSecurityCore.invokeEmitEncodedMessage(this.command, this.payload, emitter);
         break;
      }
   }
}
