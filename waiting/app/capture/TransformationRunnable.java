package app.capture;

import androidx.camera.core.SurfaceRequest;

import j.BoundsFitCallback;

public  final class TransformationRunnable implements Runnable {

    final public SurfaceRequest.TransformationInfoListener listener;
    final public SurfaceRequest.TransformationInfo list;
    final public int mode;
    public TransformationRunnable(SurfaceRequest.TransformationInfoListener physicalCameraId, SurfaceRequest.TransformationInfo snapshot,int mode) {
        this.mode=mode;
        this.listener=physicalCameraId;
        this.list=snapshot;
    }


    /**
     * Both modes make the same call; listener must be a BoundsFitCallback or the cast throws.
     */
    @Override
    public void run() {
        switch (mode){
            case 0:
                 ((BoundsFitCallback)listener).onTransformationInfoUpdate(list);


                break;
            default:
                ((BoundsFitCallback)listener).onTransformationInfoUpdate(list);
        }

    }
}
