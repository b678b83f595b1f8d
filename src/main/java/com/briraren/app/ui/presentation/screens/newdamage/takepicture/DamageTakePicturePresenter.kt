/*
 * Drives the damage photo screen on top of the shared picture presenter: when a capture is saved,
 * it records a new damage in the shared view model and moves to zone selection; when a capture
 * fails, it shows the error with a retry action.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import org.joda.time.DateTime

class DamageTakePicturePresenter(
    provider: DamageTakePictureDef.IDataProvider,
    view: DamageTakePictureDef.IView,
    fragment: Fragment,
    override val viewModel: TorreTixViewModel,
    override val globalZone: DamageZone.DamageGlobalZone,
    private val brokenDamageId: String?
) : BasePicturePresenter<DamageTakePictureDef.IDataProvider, DamageTakePictureDef.IView>(provider, view, fragment),
    DamageTakePictureDef.IPresenter {

    /**
     * Coroutines run in the view model's scope, so they are cancelled when that view model is
     * cleared, not when this fragment goes away.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    override fun onPictureSaved(file: File) {
        VLog.error("Picture has been saved to $file")

                // Records the photo's absolute path, the optional broken damage id from the
                // arguments, and the current time as the pending new damage.
                viewModel.newDamage = TorreTixViewModel.NewDamage(
            file.absolutePath,
            null,
            null,
            brokenDamageId,
            DateTime()
        )

        navigate(DamageTakePictureFragmentDirections.actionNewDamageTakePictureToNewDamageSelectZone(globalZone))
    }

    /**
     * When the settings button applies, retry opens the permission settings; otherwise retry
     * restarts the camera.
     */
    override fun onPictureResult(error: String, showSettingsButton: Boolean) {
        // show snack bar with the provided error message
        view.showSnackMessage(
            error,
            if (showSettingsButton) ::openPermissionSettings else ::startCamera
        )
    }
}
