/*
 * Binds the job-detail layout with a table of ids rather than one lookup per field. bind walks the
 * id array, finds each view under the root, and passes the resulting array to the private
 * constructor, which casts each slot to its field's type. The array position is the only link
 * between an id and its field, so IDS and the constructor must list the views in the same order. A
 * missing id stops bind with an exception naming it. The root must be a CoordinatorLayout.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briraren.app.ui.view.ExpertKeyView;
import com.briraren.app.ui.view.FakeChip;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;
import com.google.android.material.button.MaterialButton;
import com.virtuo.preparators.R;

/**
 * Binding for fragment_job_detail: the job's addresses, times, steps, optional actions, key view
 * and accept/decline buttons over the map.
 */
public final class FragmentJobDetailBinding implements ViewBinding {

    /**
     * Twenty-nine ids; index i here fills views[i] in the constructor. For example, R.id.keyView
     * sits at index 17 and becomes keyView. Adding or moving an id shifts every later index, so
     * the constructor's indices must move with it.
     */
    private static final int[] IDS = {R.id.acceptButton, R.id.bottomSpace, R.id.capabilitiesContainer, R.id.closeMapButton, R.id.declineButton, R.id.endAdditionalNote, R.id.endAddress, R.id.endDate, R.id.endLocationName, R.id.endTime, R.id.initRefreshGroup, R.id.issueReportedChip, R.id.jobDescription, R.id.jobDescriptionHeader, R.id.jobSubtitle, R.id.jobTitle, R.id.jumpingLoader, R.id.keyView, R.id.optionalCapabilitiesContainer, R.id.paddingView, R.id.refreshDirectionButton, R.id.reportIssueButton, R.id.snackContainer, R.id.startAdditionalNote, R.id.startAddress, R.id.startDate, R.id.startLocationName, R.id.startTime, R.id.whiteBackground};

    public final CoordinatorLayout root;
    public final MaterialButton acceptButton;
    public final Space bottomSpace;
    public final LinearLayout capabilitiesContainer;
    public final View closeMapButton;
    public final MaterialButton declineButton;
    public final TextView endAdditionalNote;
    public final TextView endAddress;
    public final TextView endDate;
    public final TextView endLocationName;
    public final TextView endTime;
    public final Group initRefreshGroup;
    public final FakeChip issueReportedChip;
    public final TextView jobDescription;
    public final TextView jobDescriptionHeader;
    public final TextView jobSubtitle;
    public final TextView jobTitle;
    public final JumpingDotLoader jumpingLoader;
    public final ExpertKeyView keyView;
    public final LinearLayout optionalCapabilitiesContainer;
    public final View paddingView;
    public final View refreshDirectionButton;
    public final View reportIssueButton;
    public final MessageSnackView snackContainer;
    public final TextView startAdditionalNote;
    public final TextView startAddress;
    public final TextView startDate;
    public final TextView startLocationName;
    public final TextView startTime;
    public final View whiteBackground;

    /**
     * views has one non-null entry per id, in IDS order. A slot holding a view of another class
     * fails its cast with ClassCastException.
     */
    private FragmentJobDetailBinding(CoordinatorLayout root, View[] views) {
        this.root = root;
        this.acceptButton = (MaterialButton) views[0];
        this.bottomSpace = (Space) views[1];
        this.capabilitiesContainer = (LinearLayout) views[2];
        this.closeMapButton = (View) views[3];
        this.declineButton = (MaterialButton) views[4];
        this.endAdditionalNote = (TextView) views[5];
        this.endAddress = (TextView) views[6];
        this.endDate = (TextView) views[7];
        this.endLocationName = (TextView) views[8];
        this.endTime = (TextView) views[9];
        this.initRefreshGroup = (Group) views[10];
        this.issueReportedChip = (FakeChip) views[11];
        this.jobDescription = (TextView) views[12];
        this.jobDescriptionHeader = (TextView) views[13];
        this.jobSubtitle = (TextView) views[14];
        this.jobTitle = (TextView) views[15];
        this.jumpingLoader = (JumpingDotLoader) views[16];
        this.keyView = (ExpertKeyView) views[17];
        this.optionalCapabilitiesContainer = (LinearLayout) views[18];
        this.paddingView = (View) views[19];
        this.refreshDirectionButton = (View) views[20];
        this.reportIssueButton = (View) views[21];
        this.snackContainer = (MessageSnackView) views[22];
        this.startAdditionalNote = (TextView) views[23];
        this.startAddress = (TextView) views[24];
        this.startDate = (TextView) views[25];
        this.startLocationName = (TextView) views[26];
        this.startTime = (TextView) views[27];
        this.whiteBackground = (View) views[28];
    }

    /**
     * Returns the root typed as CoordinatorLayout, which is narrower than the View the interface
     * declares.
     */
    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }

    public static FragmentJobDetailBinding bind(View rootView) {
        // Sized from IDS, so there is always exactly one slot per id.
        View[] views = new View[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            // Searches under the root for the id at this index. Null means the layout has no such
            // view.
            views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
            if (views[i] == null) {
                // getResourceName gives the id's full resource name, so the message names the
                // missing view. Views already found are dropped, and later ids are not tried.
                String missingId = rootView.getResources().getResourceName(IDS[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Reached only when every slot is filled. A root that is not a CoordinatorLayout throws
        // ClassCastException here.
        return new FragmentJobDetailBinding((CoordinatorLayout) rootView, views);
    }
}
