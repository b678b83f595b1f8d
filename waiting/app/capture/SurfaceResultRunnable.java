/*
 * Reports a SurfaceRequest result to a consumer when run, pairing the stored surface with a code
 * that mode selects.
 */
package app.capture;

import android.view.Surface;

import androidx.camera.core.AutoValue_SurfaceRequest_Result;
import androidx.core.util.Consumer;

public final class SurfaceResultRunnable implements Runnable {
    public final int mode;

    public final Consumer consumer;

    public final Surface surface;

    public SurfaceResultRunnable(Consumer consumer, Surface surface,int mode) {
        this.mode=mode;
        this.consumer = consumer;
        this.surface = surface;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
                // Mode 0 sends code 3; every other mode sends code 4, with the same surface.
                this.consumer.accept(new AutoValue_SurfaceRequest_Result(3, this.surface));

                break;
            default:
                this.consumer.accept(new AutoValue_SurfaceRequest_Result(4, this.surface));

        }

    }
}
