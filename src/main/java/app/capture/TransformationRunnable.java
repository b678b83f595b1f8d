/*
 * Delivers one TransformationInfo snapshot to a transformation listener when run; the listener and
 * snapshot are fixed at construction.
 */
package app.capture;

import androidx.camera.core.SurfaceRequest;

public  final class TransformationRunnable implements Runnable {

    final public SurfaceRequest.TransformationInfoListener listener;
    /**
     * Holds the TransformationInfo snapshot passed to the constructor; it is sent unchanged on
     * every run.
     */
    final public SurfaceRequest.TransformationInfo list;
    final public int mode;
    /**
     * The first parameter is the listener to notify.
     */
    public TransformationRunnable(SurfaceRequest.TransformationInfoListener physicalCameraId, SurfaceRequest.TransformationInfo snapshot,int mode) {
        this.mode=mode;
        this.listener=physicalCameraId;
        this.list=snapshot;
    }


    /**
     * Both modes make the same call: the preview's transformation listener gets the new info.
     */
    @Override
    public void run() {
        switch (mode){
            case 0:
                 listener.onTransformationInfoUpdate(list);


                break;
            default:
                listener.onTransformationInfoUpdate(list);
        }

    }
}
