/*
 * An RxJava Action that, when run, passes its RxSecurityCore target to one of five static
 * RxSecurityCore methods, chosen by the kind fixed at construction.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.functions.Action;

public final class CommandAction implements Action
{
   /**
    * Declared as Object but set only from the constructor's RxSecurityCore argument, so the cast
    * in run always holds.
    */
   public final Object target;
   public final int kind;

   public CommandAction(RxSecurityCore command, int kind) {
      this.kind = kind;
      this.target = command;
   }

   @Override
   public final void run()
   {
      // Kinds 0 to 3 each pick their own method; any other value, such as 4 or -1, takes the
      // default branch instead of failing.
      switch (this.kind) {
         case 0:
         RxSecurityCore.callClearMessage(((RxSecurityCore)this.target));
         break;
         case 1:
         RxSecurityCore.callClearResponse(((RxSecurityCore)this.target));
         break;
         case 2:
         RxSecurityCore.callClearCommand(((RxSecurityCore)this.target));
         break;
         case 3:
         RxSecurityCore.callClearId(((RxSecurityCore)this.target));
         break;
         default:
         RxSecurityCore.callClearEncodedCommand(((RxSecurityCore)this.target));
         break;
      }
   }
}
