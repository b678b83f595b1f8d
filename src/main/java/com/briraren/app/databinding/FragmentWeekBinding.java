/*
 * Binds the week screen's layout, rooted at a CoordinatorLayout, to eleven typed child fields.
 * bind looks up twelve children below the root in a fixed order and throws at the first one
 * missing. Otherwise it passes all twelve to the constructor, which keeps every one except the
 * toolbar title. Besides the pieces shared with the schedule binding (app bar, card, toolbar, job
 * list, swipe-refresh, message snack, empty-state button and text), this layout adds the app's
 * CalendarLineView, a ChipGroup and a HorizontalScrollView.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.briraren.app.ui.view.CalendarLineView;
import com.briraren.app.ui.view.MessageSnackView;
import com.virtuo.preparators.R;

public final class FragmentWeekBinding implements ViewBinding {

    public final CoordinatorLayout root;

    public final AppBarLayout appBarLayout;

    /**
     * The app's own CalendarLineView; bind only requires that a view with the calendarLineView id
     * exists and has this type.
     */
    public final CalendarLineView calendarLineView;

    public final MaterialCardView cardContainer;

    /**
     * This screen's list is named jobRecycler, both as field and as layout id, unlike recyclerView
     * elsewhere.
     */
    public final RecyclerView jobRecycler;

    /**
     * Typed as the AppCompat Toolbar rather than MaterialToolbar as in the pool, schedule and
     * search bindings, so only AppCompat Toolbar methods are available without a cast.
     */
    public final Toolbar matToolbar;

    public final MaterialButton noJobButton;

    public final TextView noJobForTheDay;

    public final MessageSnackView snackContainer;

    public final ChipGroup stationChips;

    /**
     * A HorizontalScrollView scrolls its single child sideways; the binding keeps it as a field
     * separate from stationChips, so callers reach the chip group and this scroller independently.
     */
    public final HorizontalScrollView stationChipsScrollView;

    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * toolbarTitle is the one parameter no field receives; bind must still find it, so removing
     * the title from the layout fails binding.
     */
    public FragmentWeekBinding(
        CoordinatorLayout root,
        AppBarLayout appBarLayout,
        CalendarLineView calendarLineView,
        MaterialCardView cardContainer,
        RecyclerView jobRecycler,
        Toolbar matToolbar,
        MaterialButton noJobButton,
        TextView noJobForTheDay,
        MessageSnackView snackContainer,
        ChipGroup stationChips,
        HorizontalScrollView stationChipsScrollView,
        SwipeRefreshLayout swipeRefreshLayout,
        TextView toolbarTitle) {
        this.root = root;
        this.appBarLayout = appBarLayout;
        this.calendarLineView = calendarLineView;
        this.cardContainer = cardContainer;
        this.jobRecycler = jobRecycler;
        this.matToolbar = matToolbar;
        this.noJobButton = noJobButton;
        this.noJobForTheDay = noJobForTheDay;
        this.snackContainer = snackContainer;
        this.stationChips = stationChips;
        this.stationChipsScrollView = stationChipsScrollView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }

    public static FragmentWeekBinding bind(View rootView) {
        int id;
        // This layout's app bar id is app_bar_layout, while the pool, schedule and search layouts
        // use appBarLayout; the field is named appBarLayout in all four.
        id = R.id.app_bar_layout;
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, R.id.app_bar_layout);
        if (appBarLayout != null) {
            id = R.id.calendarLineView;
            CalendarLineView calendarLineView = ViewBindings.findChildViewById(rootView, R.id.calendarLineView);
            if (calendarLineView != null) {
                id = R.id.cardContainer;
                MaterialCardView cardContainer = ViewBindings.findChildViewById(rootView, R.id.cardContainer);
                if (cardContainer != null) {
                    id = R.id.jobRecycler;
                    RecyclerView jobRecycler = ViewBindings.findChildViewById(rootView, R.id.jobRecycler);
                    if (jobRecycler != null) {
                        id = R.id.mat_toolbar;
                        Toolbar matToolbar = ViewBindings.findChildViewById(rootView, R.id.mat_toolbar);
                        if (matToolbar != null) {
                            id = R.id.noJobButton;
                            MaterialButton noJobButton = ViewBindings.findChildViewById(rootView, R.id.noJobButton);
                            if (noJobButton != null) {
                                id = R.id.noJobForTheDay;
                                TextView noJobForTheDay = ViewBindings.findChildViewById(rootView, R.id.noJobForTheDay);
                                if (noJobForTheDay != null) {
                                    id = R.id.snackContainer;
                                    MessageSnackView snackContainer = ViewBindings.findChildViewById(rootView, R.id.snackContainer);
                                    if (snackContainer != null) {
                                        // The chip group is looked up before its scroll view, so
                                        // if both are missing the error names stationChips.
                                        id = R.id.stationChips;
                                        ChipGroup stationChips = ViewBindings.findChildViewById(rootView, R.id.stationChips);
                                        if (stationChips != null) {
                                            id = R.id.stationChipsScrollView;
                                            HorizontalScrollView stationChipsScrollView = ViewBindings.findChildViewById(rootView, R.id.stationChipsScrollView);
                                            if (stationChipsScrollView != null) {
                                                id = R.id.swipeRefreshLayout;
                                                SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, R.id.swipeRefreshLayout);
                                                if (swipeRefreshLayout != null) {
                                                    id = R.id.toolbar_title;
                                                    TextView toolbarTitle = ViewBindings.findChildViewById(rootView, R.id.toolbar_title);
                                                    if (toolbarTitle != null) {
                                                        // The root is cast to CoordinatorLayout to match
                                                        // getRoot's return type; a layout whose top view is
                                                        // another type fails here with ClassCastException.
                                                        return new FragmentWeekBinding((CoordinatorLayout) rootView, appBarLayout, calendarLineView, cardContainer, jobRecycler, matToolbar, noJobButton, noJobForTheDay, snackContainer, stationChips, stationChipsScrollView, swipeRefreshLayout, toolbarTitle);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null; for example, a layout without jobRecycler fails
        // the fourth check, and the message names the jobRecycler id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
