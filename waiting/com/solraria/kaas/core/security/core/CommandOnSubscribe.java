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
      // Kind 0 starts the message listener, 1 the command listener, 3 the response listener and 5
      // the key listener. Any other value, including 2 and 4, starts the id listener.
      switch (this.kind) {
         case 0:
         RxSecurityCore.invokeStartMessageListener(this.command, emitter);
         break;
         case 1:
         RxSecurityCore.invokeStartCommandListener(this.command, emitter);
         break;
         case 3:
         RxSecurityCore.invokeStartResponseListener(this.command, emitter);
         break;
         case 5:
         RxSecurityCore.invokeStartKeyListener(this.command, emitter);
         break;
         default:
         RxSecurityCore.invokeStartIdListener(this.command, emitter);
         break;
      }
   }

   @Override
   public void subscribe(SingleEmitter emitter)
   {
      // For a Single, only kind 2 means emit ready; every other value emits command sent. So the
      // same kind means different things here and in the Flowable subscribe.
      switch (this.kind) {
         case 2:
         RxSecurityCore.invokeEmitReady(this.command, emitter);
         break;
         default:
         RxSecurityCore.invokeEmitCommandSent(this.command, emitter);
         break;
      }
   }
}
