/*
 * Looks up the six views of the Bluetooth-permission layout once, when bind builds the binding,
 * and keeps them in final fields. Each lookup uses the platform's requireViewById, which throws on
 * a missing id instead of returning null, so no field is ever left null.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

/**
 * Views of the Bluetooth-permission screen: the toolbar, the title, the three steps and the button
 * that opens the app settings.
 */
public final class FragmentBluetoothPermissionBinding implements ViewBinding {
    public final View root;
    public final MaterialToolbar matToolbar;
    public final TextView bluetoothTitle;
    public final TextView stepText1;
    public final TextView stepText2;
    public final TextView stepText3;
    public final Button continueButton;

    private FragmentBluetoothPermissionBinding(View root) {
        this.root = root;
        // requireViewById is generic, so the found view is cast to this field's type. A view of
        // another class under this id throws ClassCastException.
        this.matToolbar = root.requireViewById(R.id.mat_toolbar);
        this.bluetoothTitle = root.requireViewById(R.id.bluetoothTitle);
        this.stepText1 = root.requireViewById(R.id.stepText1);
        this.stepText2 = root.requireViewById(R.id.stepText2);
        this.stepText3 = root.requireViewById(R.id.stepText3);
        this.continueButton = root.requireViewById(R.id.continueButton);
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static FragmentBluetoothPermissionBinding bind(View root) {
        return new FragmentBluetoothPermissionBinding(root);
    }
}
