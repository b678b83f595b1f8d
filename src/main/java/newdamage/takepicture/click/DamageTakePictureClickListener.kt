/*
 * Sends clicks on the damage picture screen to its presenter, with the selector fixed at
 * construction choosing camera start, camera stop or capture.
 */
package newdamage.takepicture.click

import android.view.View
import com.briraren.app.ui.presentation.screens.newdamage.takepicture.DamageTakePictureDef
import com.briraren.app.ui.presentation.screens.newdamage.takepicture.DamageTakePictureViewProxy

class DamageTakePictureClickListener(val proxy : DamageTakePictureViewProxy, val
    selector : Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (selector) {
      0 -> (proxy.presenter as DamageTakePictureDef.IPresenter).onCameraStarted()
      1 -> (proxy.presenter as DamageTakePictureDef.IPresenter).onCameraStopped()
      else -> {
        // Selectors other than 0 and 1 ask the presenter to capture, then show the capture error
        // through the proxy.
        proxy.presenter.onCaptureRequested()
        proxy.showCaptureError()
      }
    }
  }
}
