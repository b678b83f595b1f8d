package com.briraren.app.ui.presentation.screens.bluetoothpermission

import com.briraren.presentation.definition.Base

/**
 * The definition (interface) of our feature
 */
interface BluetoothPermissionDef {
    interface IPresenter : Base.IPresenter {
        /**
         * Opens the settings screen.
         */
        fun openBluetoothSettings()

        /**
         * Close the fragment.
         */
        fun close()
    }

    /**
     * The view and data provider add nothing beyond the base contracts; only the presenter adds
     * actions.
     */
    interface IView : Base.IView

    interface IDataProvider : Base.IDataProvider
}
