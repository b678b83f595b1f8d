/*
 * Holds the views of a merge layout, whose children live directly in the view that hosts them.
 * inflate adds those children to parent and binds parent itself, so getRoot returns the host. bind
 * finds each child listed in IDS and stops at the first one missing, with an exception naming it.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.virtuo.preparators.R;

/**
 * Binding for view_expert_key, a merge layout inflated into ExpertKeyView: plate, connection
 * message and the lock/unlock buttons.
 */
public final class ViewExpertKeyBinding implements ViewBinding {

    /**
     * Shared by every bind call. The constructor reads views by the same index, so carPlate must
     * stay at 0 and unlockButton at 7, and any reorder needs the same change there.
     */
    private static final int[] IDS = {R.id.carPlate, R.id.connectedGroup, R.id.connectionInProgressIcon, R.id.lockButton, R.id.messageCta, R.id.messageSubtitle, R.id.messageTitle, R.id.unlockButton};

    private final View root;
    public final TextView carPlate;
    public final Group connectedGroup;
    public final ImageView connectionInProgressIcon;
    public final View lockButton;
    public final TextView messageCta;
    public final TextView messageSubtitle;
    public final TextView messageTitle;
    public final View unlockButton;

    /**
     * views holds the lookups in IDS order, and each one is cast to its field's type here.
     */
    private ViewExpertKeyBinding(View root, View[] views) {
        this.root = root;
        this.carPlate = (TextView) views[0];
        this.connectedGroup = (Group) views[1];
        this.connectionInProgressIcon = (ImageView) views[2];
        this.lockButton = (View) views[3];
        this.messageCta = (TextView) views[4];
        this.messageSubtitle = (TextView) views[5];
        this.messageTitle = (TextView) views[6];
        this.unlockButton = (View) views[7];
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** The layout is a merge: its children always go into the parent. */
    public static ViewExpertKeyBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent and no attach flag, inflate attaches the merged children to
        // parent, so parent is the root handed to bind.
        inflater.inflate(R.layout.view_expert_key, parent);
        return bind(parent);
    }

    public static ViewExpertKeyBinding bind(View rootView) {
        View[] views = new View[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(IDS[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new ViewExpertKeyBinding(rootView, views);
    }
}
