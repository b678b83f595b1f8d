/*
 * Inflates and binds a damage zone item: a ConstraintLayout holding a LinearLayout of sub-zones
 * and a MaterialButton found under the zoneItem id, exposed as zoneButton. inflate builds the view
 * unattached, adds it to the parent only when asked, then checks both children and throws naming
 * the first missing id.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.virtuo.preparators.R;

public final class ItemDamageZoneElementBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final MaterialButton zoneButton;

    public ItemDamageZoneElementBinding(
        final ConstraintLayout rootView,
        final LinearLayout subZoneList,
        final MaterialButton zoneButton
    ) {
        this.rootView = rootView;
        this.zoneButton = zoneButton;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static ItemDamageZoneElementBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflating with attach false returns the item's own root rather than the parent, so the
        // lookups and cast below run on the item. The parent is still used to create the item's
        // layout params.
        View rootView = inflater.inflate(R.layout.item_damage_zone_element, root, false);
        if (attachToRoot) {
            // When attachToRoot is true, root must be non-null. The item is added before its
            // children are checked, so a failed check leaves it attached to the parent.
            root.addView(rootView);
        }
        int id;
        missingId:
        {
            id = R.id.subZoneList;
            LinearLayout subZoneList = ViewBindings.findChildViewById(rootView, id);
            if (subZoneList != null) {
                // The button is looked up by the id zoneItem, although the field is named
                // zoneButton.
                id = R.id.zoneItem;
                MaterialButton zoneButton = ViewBindings.findChildViewById(rootView, id);
                if (zoneButton != null) {
                    return new ItemDamageZoneElementBinding((ConstraintLayout) rootView, subZoneList, zoneButton);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
