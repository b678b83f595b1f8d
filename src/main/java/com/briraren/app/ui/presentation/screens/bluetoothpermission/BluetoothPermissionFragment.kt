package com.briraren.app.ui.presentation.screens.bluetoothpermission

import android.view.View
import com.briraren.app.databinding.FragmentBluetoothPermissionBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

/**
 * Screen that invites the user to grant the Bluetooth permissions from the settings.
 * On Android 12 and above it closes itself as soon as the permissions are granted.
 */
class BluetoothPermissionFragment : BaseDialogFragment() {

    /**
     * The views in this layout must match FragmentBluetoothPermissionBinding, since the presenter
     * binds to the inflated view.
     */
    override val layoutId = R.layout.fragment_bluetooth_permission

    /**
     * Each presenter gets a new data provider and a view proxy bound to this fragment's inflated
     * root view.
     */
    override fun createPresenter(view: View): BasePresenter<*, *> =
        BluetoothPermissionPresenter(
            BluetoothPermissionDataProvider(),
            BluetoothPermissionViewProxy(
                FragmentBluetoothPermissionBinding.bind(view)
            )
        )
}
