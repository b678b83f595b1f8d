package com.solraria.kaas.core.security.core;

import io.reactivex.functions.Action;

public final class CommandAction implements Action
{
   /**
    * Declared as Object because it holds either the core or the client RxSecurityCore. kind
    * decides which cast is applied.
    */
   public final Object target;
   public final int kind;

   public CommandAction(RxSecurityCore command, int kind) {
      this.kind = kind;
      this.target = command;
   }

   public CommandAction(com.solraria.kaas.core.security.client.EcuCommandPrivate command) {
      // Kind 5 falls to the default branch, which casts to the client type. A core command built
      // with a kind outside 0 to 4 would reach that branch too and throw ClassCastException.
      this.kind = 5;
      this.target = command;
   }

   @Override
   public final void run()
   {
      // Kind 0 clears the message flow, 1 the response flow, 2 the command flow, 3 the id flow and
      // 4 the encoded command flow.
      switch (this.kind) {
         case 0:
         RxSecurityCore.invokeClearMessageFlow(((RxSecurityCore)this.target));
         break;
         case 1:
         RxSecurityCore.invokeClearResponseFlow(((RxSecurityCore)this.target));
         break;
         case 2:
         RxSecurityCore.invokeClearCommandFlow(((RxSecurityCore)this.target));
         break;
         case 3:
         RxSecurityCore.invokeClearIdFlow(((RxSecurityCore)this.target));
         break;
         case 4:
         RxSecurityCore.invokeClearEncodedCommandFlow(((RxSecurityCore)this.target));
         break;
         default:
         com.solraria.kaas.core.security.client.EcuCommandPrivate.invokeClearFlow((com.solraria.kaas.core.security.client.EcuCommandPrivate)this.target);
         break;
      }
   }
}
