/*
 * Supplies CameraX with a Camera2-backed surface manager through one shared provider object. Each
 * newInstance call builds a fresh Camera2DeviceSurfaceManager from the context, object and set it
 * is given.
 */
package app.camera.provider;

import android.content.Context;

import androidx.camera.camera2.internal.Camera2DeviceSurfaceManager;
import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;

import java.util.Set;

public final class Camera2SurfaceManagerProvider implements CameraDeviceSurfaceManager.Provider {
    /**
     * Holds no state, so a single shared instance serves every caller.
     */
    public static final Camera2SurfaceManagerProvider INSTANCE = new Camera2SurfaceManagerProvider();

    @Override // androidx.camera.core.impl.CameraDeviceSurfaceManager.Provider
    public final CameraDeviceSurfaceManager newInstance(Context context, Object obj, Set set) throws InitializationException {
        try {
            return new Camera2DeviceSurfaceManager(context, obj, set);
        } catch (CameraUnavailableException e) {
            // The cause is kept while the failure is turned into the checked exception that the
            // Provider interface declares.
            throw new InitializationException(e);
        }
    }
}
