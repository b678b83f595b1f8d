package com.briraren.app.ui.presentation.presenter

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Vibrator
import androidx.core.content.getSystemService
import androidx.navigation.ActionOnlyNavDirections
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.isDenied
import com.fondesa.kpermissions.isGranted
import com.fondesa.kpermissions.isPermanentlyDenied
import com.fondesa.kpermissions.request.PermissionRequest
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailPresenter
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R

abstract class BaseKeyPresenter<P, V>(provider: P, view: V) : BasePresenter<P, V>(provider, view),
    IKeyPresenter, PermissionRequest.Listener where P : IKeyDataProvider, P : Base.IDataProvider, V : Base.IView {
    protected val vibrator: Vibrator? by lazy { activity?.getSystemService<Vibrator>() }

    private val permissionRequest: PermissionRequest by lazy {
        val permissions = getRequiredPermissions()
        val activity = activity!!
        // permissionsBuilder takes one permission plus varargs; first() throws on an empty list.
        if (permissions.size > 1) {
            activity.permissionsBuilder(permissions.first(), *permissions.drop(1).toTypedArray()).build()
        } else {
            activity.permissionsBuilder(permissions.first()).build()
        }
    }

    /**
     * Reading permissionRequest here forces its lazy init during construction, so activity
     * must already be non-null or the !! throws.
     */
    init {
        permissionRequest.addListener(this)
    }

    // Receives the result of the Bluetooth enable request
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Must match the request code passed to startActivityForResult in onConnectionAction.
            52 -> {
                if (resultCode == Activity.RESULT_OK) {
                    dataProvider.reconnect()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Update the UI
        updateConnectionState(dataProvider.getConnectionState())
    }

    /**
     * update connection state depending on the state
     */
    final override fun updateConnectionState(connectionState: ConnectionState) {
        // Only JobDetailPresenter updates the view; other subclasses ignore state changes.
        if (this is JobDetailPresenter) {
            // Copied to a local so the null check smart-casts it.
            val job = job
            // Without a job the indicator is hidden and shows NotConnected, whatever state was
            // passed in.
            if (job == null) {
                view.updateConnectionState(
                    false,
                    "",
                    ConnectionState.NotConnected
                )
            } else {
                view.updateConnectionState(
                    isKeyHandoverPending(),
                    job.plate,
                    connectionState
                )
            }
        }
    }

    final override fun onConnectionAction() {

        // if connection state is ErrorBluetooth, it means we should ask him to manually enable the bluetooth
        // if its ErrorBluetoothAuthorize, then we should ask him to manually grant permissions
        // if its anything else, then we should just attempt to reconnect
        when (dataProvider.getConnectionState()) {
            ConnectionState.ErrorBluetooth -> {
                // The result returns to onActivityResult, which reconnects only on RESULT_OK.
                val enableBLEIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                activity?.startActivityForResult(enableBLEIntent, 52)
            }
            ConnectionState.ErrorBluetoothAuthorize -> {
                // request for permission again
                permissionRequest.send()
            }
            else -> {
                dataProvider.reconnect()
            }
        }
    }

    fun getRequiredPermissions(): List<String> {
        // From API 31 (S), Bluetooth needs BLUETOOTH_SCAN/CONNECT at runtime; earlier versions
        // need location permission for BLE scans.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayListOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
        } else {
            arrayListOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        }
    }

    override fun onPermissionsResult(result: List<PermissionStatus>) {
        val requiredPermissions = getRequiredPermissions()

        // we take the first status we find that concerns a required permission
        result.firstOrNull { requiredPermissions.contains(it.permission) }?.let {
            // check the different possible statuses regarding the status of requesting the permissions
            when {
                // Checked before isDenied(), which also matches a permanent denial.
                it.isPermanentlyDenied() -> {
                    VLog.error("Permission has been permanently denied!")
                    // After a permanent denial the system dialog no longer appears, so the user is
                    // sent to a screen or settings instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        navigate(ActionOnlyNavDirections(R.id.action_jobDetailFragment_to_bluetoothPermission))
                    } else {
                        activity?.startActivity(AndroidUtil.getAppSettingsIntent())
                    }
                }
                it.isDenied() -> {
                    VLog.error("Permission has been refused once")
                }
                it.isGranted() -> {
                    VLog.error("Permission has been granted! Reconnecting to the car...")
                    dataProvider.reconnect()
                }
            }
        }
    }
}
