/*
 * Cancels the held future, with interruption allowed, when run; both modes end in the same
 * cancel(true) call, so mode has no effect.
 */
package app.capture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Future;

public final class FutureCancelRunnable implements Runnable {


    public final int mode;
    public final ListenableFuture future;

    public FutureCancelRunnable(ListenableFuture future,int mode){
        this.mode=mode;
        this.future=future;
    }



    @Override
    public void run() {
        switch (mode){
            case 0:
                // The cast to Future changes nothing at runtime, since a ListenableFuture is a
                // Future.
                Future pendingFuture = this.future;
                pendingFuture.cancel(true);


                break;
            default:
                future.cancel(true);
        }
    }
}
