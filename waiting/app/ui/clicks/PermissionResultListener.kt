/*
 * Forwards permission request results to the onPermissionsResult method of whichever presenter
 * built it; each of the three constructors binds that method as a reference, and
 * onPermissionsResult passes the status list straight through unchanged.
 */
package app.ui.clicks

import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.request.PermissionRequest
import com.briraren.app.ui.presentation.presenter.BaseKeyPresenter
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import com.briraren.app.ui.presentation.screens.carlocation.delivery.CarLocationDeliveryPresenter

class PermissionResultListener private constructor(
    val getKey: (List<PermissionStatus>) -> Unit
) : PermissionRequest.Listener {

    constructor(presenter: BaseKeyPresenter) : this(presenter::onPermissionsResult)

    constructor(presenter: BasePicturePresenter) : this(presenter::onPermissionsResult)

    constructor(presenter: CarLocationDeliveryPresenter) : this(presenter::onPermissionsResult)

    override fun onPermissionsResult(result: List<PermissionStatus>) {
        getKey(result)
    }
}
