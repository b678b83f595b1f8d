/*
 * Gives CallbackToFutureAdapter a resolver that hands its completer out through a shared
 * AtomicReference, so other code can finish the future later, and returns a debug tag built from
 * the label and mode.
 */
package app.capture;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicReference;

public final class TagCompleterResolver implements CallbackToFutureAdapter.Resolver {

    final public String mLabel2;
    final public AtomicReference mCompleterRef;
    final public int mode;

    public TagCompleterResolver(AtomicReference completerRef, String label,int mode) {
        this.mode=mode;
        this.mLabel2 = label;
        this.mCompleterRef = completerRef;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.mode){
            case 0:

                this.mCompleterRef.set(completer);
                // For label "preview", mode 0 gives "preview-cancellation", mode 1
                // "preview-status", and any other mode "preview-Surface".
                return mLabel2 + "-cancellation";


            case  1:
                this.mCompleterRef.set(completer);
                return mLabel2 + "-status";


            default:
                this.mCompleterRef.set(completer);
                return this.mLabel2 + "-Surface";

        }

    }
}
