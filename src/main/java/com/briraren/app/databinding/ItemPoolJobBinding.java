/*
 * Holds one job row's root and its eight child views. inflate builds the row from item_pool_job
 * and passes it to bind, which looks up every child by id in a fixed order and hands them to the
 * constructor. The first id that is not found stops the search with an exception naming it.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briraren.app.ui.view.FakeChip;
import com.virtuo.preparators.R;

/**
 * Binding for item_pool_job, one job row of the job lists (pool, schedule, week, search).
 */
public final class ItemPoolJobBinding implements ViewBinding {

    public final ConstraintLayout root;
    public final View backgroundView;
    public final TextView carPlate;
    public final TextView description;
    public final TextView endPoint;
    public final TextView priority;
    public final TextView startAndEndHours;
    public final TextView startPoint;
    public final FakeChip status;

    public ItemPoolJobBinding(ConstraintLayout root, View backgroundView, TextView carPlate, TextView description,
        TextView endPoint, TextView priority, TextView startAndEndHours, TextView startPoint, FakeChip status) {
        this.root = root;
        this.backgroundView = backgroundView;
        this.carPlate = carPlate;
        this.description = description;
        this.endPoint = endPoint;
        this.priority = priority;
        this.startAndEndHours = startAndEndHours;
        this.startPoint = startPoint;
        this.status = status;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflating with the parent but without attaching lets the inflater give the row layout params
     * from parent. The row is added by hand only when asked, and bind then runs on the row either
     * way.
     */
    public static ItemPoolJobBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_pool_job, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemPoolJobBinding bind(View rootView) {
        // The order of ids matches the casts below by index: 0 stays a plain View, 1 to 6 become
        // TextViews and 7 a FakeChip, so moving an id without moving its cast gives a
        // ClassCastException. If R.id.priority, at index 4, is absent, indices 0 to 3 are found
        // and the exception names priority.
        int[] ids = {R.id.backgroundView, R.id.carPlate, R.id.description, R.id.endPoint, R.id.priority,
            R.id.startAndEndHours, R.id.startPoint, R.id.status};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Reached only after the loop found all eight views. The root itself is cast to
        // ConstraintLayout.
        return new ItemPoolJobBinding((ConstraintLayout) rootView, views[0], (TextView) views[1], (TextView) views[2],
            (TextView) views[3], (TextView) views[4], (TextView) views[5], (TextView) views[6], (FakeChip) views[7]);
    }
}
