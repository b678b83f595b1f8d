/*
 * Sends clicks on the lost-item picture screen to its presenter: the selector fixed at
 * construction chooses camera start, camera stop or capture.
 */
package lostitem.takepicture.click

import android.view.View
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureDef
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureViewProxy

class LostItemTakePictureClickListener(val proxy : LostItemTakePictureViewProxy,
    val selector : Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (selector) {
      0 -> (proxy.presenter as LostItemTakePictureDef.IPresenter).onCameraStarted()
      1 -> (proxy.presenter as LostItemTakePictureDef.IPresenter).onCameraStopped()
      else -> {
        // Any selector other than 0 or 1 requests a capture on the presenter, then shows the
        // capture error on the proxy.
        proxy.presenter.onCaptureRequested()
        proxy.showCaptureError()
      }
    }
  }
}
