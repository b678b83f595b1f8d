package com.solraria.kaas.core.security.core;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class CommandOnSubscribe
   implements FlowableOnSubscribe,
              SingleOnSubscribe
{
   public final RxSecurityCore command;
   public final int kind;

   public CommandOnSubscribe(RxSecurityCore command, int kind)
   {
      this.kind = kind;

      switch (kind) {
         default:
            this.command = command;
         break;
      }
   }

   @Override
   public void subscribe(FlowableEmitter emitter)
   {
      // Kind 0 listens to the TLS status, 1 to the received TLS data, 3 to the Desfire output and 5
      // to the Desfire status. Any other value listens to the outgoing TLS records.
      switch (this.kind) {
         case 0:
         RxSecurityCore.callStartKeyListener(this.command, emitter);
         break;
         case 1:
         RxSecurityCore.callStartResponseListener(this.command, emitter);
         break;
         case 3:
         RxSecurityCore.callListenForCommands(this.command, emitter);
         break;
         case 5:
         RxSecurityCore.callListenForIds(this.command, emitter);
         break;
         default:
         RxSecurityCore.callStartCommandListener(this.command, emitter);
         break;
      }
   }

   @Override
   public void subscribe(SingleEmitter emitter)
   {
      // For a Single, only kind 2 closes the TLS session; every other value resets Desfire. So the
      // same kind means different things here and in the Flowable subscribe.
      switch (this.kind) {
         case 2:
         RxSecurityCore.callEmitReadyKey(this.command, emitter);
         break;
         default:
         RxSecurityCore.callEmitCommandSent(this.command, emitter);
         break;
      }
   }
}
