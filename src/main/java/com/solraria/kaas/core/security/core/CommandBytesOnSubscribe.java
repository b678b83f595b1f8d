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
      // Kind 0 feeds TLS input, 1 Desfire input, and any other value writes TLS data. The payload array is captured at construction and read only at subscribe time.
      switch (this.kind) {
         case 0:
         RxSecurityCore.callEmitSerialNumber(this.command, this.payload, emitter);
         break;
         case 1:
         RxSecurityCore.callEmitDeviceSecret(this.command, this.payload, emitter);
         break;
         default:
         RxSecurityCore.callEmitEncodedMessage(this.command, this.payload, emitter);
         break;
      }
   }
}
