/*
 * Keeps the Bluetooth permission screen open until the user grants access in the system settings.
 * The settings button opens the app settings page, and close sends a back press to the activity.
 * Each time the screen resumes on Android 12 or later, it checks whether both scan and connect
 * permissions are granted and leaves the screen if they are.
 */
package com.briraren.app.ui.presentation.screens.bluetoothpermission

import android.Manifest
import android.os.Build
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter

@AnalyticsLoggerAnnotation(tag = "bluetooth_permission")
class BluetoothPermissionPresenter(
    provider: BluetoothPermissionDef.IDataProvider,
    view: BluetoothPermissionDef.IView
) :
    BasePresenter<BluetoothPermissionDef.IDataProvider, BluetoothPermissionDef.IView>(
        provider,
        view
    ), BluetoothPermissionDef.IPresenter {

    /**
     * Lazy because it needs the activity, and the !! requires an attached activity at first use.
     * This happens only on the Android 12+ path in onResume.
     */
    private val permissionRequestForTheKey = lazy {
        val permissions = listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
        // The builder takes the first permission on its own and the rest as a vararg, so the list
        // is split with first() and a spread drop(1).
        activity!!.permissionsBuilder(permissions.first(), *permissions.drop(1).toTypedArray()).build()
    }

    override fun openBluetoothSettings() {
        activity?.startActivity(AndroidUtil.getAppSettingsIntent())
    }

    override fun close() {
        activity?.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31, so older
        // versions skip the check and stay open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // checkStatus only reads the current grant state without showing a prompt, so
            // returning from settings is what triggers the close.
            permissionRequestForTheKey.value.checkStatus().also {
                if (it.allGranted()) {
                    activity?.onBackPressed()
                }
            }
        }
    }
}
