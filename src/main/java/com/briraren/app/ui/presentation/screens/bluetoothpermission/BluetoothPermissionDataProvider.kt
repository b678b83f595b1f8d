package com.briraren.app.ui.presentation.screens.bluetoothpermission

import com.briraren.presentation.provider.BaseDataProvider

/**
 * Data provider for the [BluetoothPermissionFragment].
 */
class BluetoothPermissionDataProvider : BaseDataProvider<BluetoothPermissionDef.IPresenter>(), BluetoothPermissionDef.IDataProvider
