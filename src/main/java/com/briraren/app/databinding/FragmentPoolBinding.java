/*
 * Maps the pool screen's inflated layout onto typed fields. The static bind method takes an
 * already inflated root and looks up 31 child views by id beneath it. It stops at the first one it
 * cannot find; otherwise it passes all of them to the constructor, which keeps 21 plus the root as
 * public final fields. The kept views include the app bar and toolbar, the job list with its
 * swipe-to-refresh wrapper and empty-state text, and the message snack. The rest are views named
 * for filters: single chips, a chip group, Group helpers, a scroll view, a background view, a
 * reset image and a confirm button.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.briraren.app.ui.view.MessageSnackView;
import com.virtuo.preparators.R;

public final class FragmentPoolBinding implements ViewBinding {

    /**
     * The layout's top-level view, cast from the view passed to bind; getRoot returns it as the
     * ViewBinding interface requires.
     */
    public final ConstraintLayout root;

    public final AppBarLayout appBarLayout;

    /**
     * A ConstraintLayout Group: setting its visibility applies to every view it references, so one
     * call shows or hides a whole set of views at once. Which views it references is set in the
     * layout, not here.
     */
    public final Group basicFiltersViewGroup;

    public final MaterialCardView cardContainer;

    /**
     * One of four single Chip fields, with declinedJobsFilter, missionsFilter and myJobsFilter;
     * bind requires each to exist under the id of the same name.
     */
    public final Chip convoysFilter;

    public final Chip declinedJobsFilter;

    /**
     * Typed only as View, so bind accepts any widget carrying this id without a narrower cast.
     */
    public final View filterBackground;

    public final ExtendedFloatingActionButton filterConfirm;

    /**
     * A ScrollView accepts only one direct child, so whatever scrolls here is wrapped in that
     * single child in the layout.
     */
    public final ScrollView filtersScrollView;

    public final TextView filtersTitle;

    /**
     * Line under the filters title; it slides with the filter panel.
     */
    public final View filtersDivider;

    /**
     * Like basicFiltersViewGroup, a Group whose visibility drives the views it references;
     * stationFiltersViewGroup is the third such field.
     */
    public final Group jobTypeFiltersViewGroup;

    /**
     * The field name matToolbar maps to the layout id mat_toolbar; the toolbar_title text view is
     * looked up too, but no field keeps it.
     */
    public final MaterialToolbar matToolbar;

    public final Chip missionsFilter;

    public final Chip myJobsFilter;

    public final TextView noJobTextView;

    public final RecyclerView recyclerView;

    public final ImageView resetFilters;

    public final MessageSnackView snackContainer;

    /**
     * The only one of the three ChipGroups bind looks up (jobTypeChipGroup, showInPoolChipGroup,
     * stationChipGroup) that the binding keeps as a field.
     */
    public final ChipGroup stationChipGroup;

    public final Group stationFiltersViewGroup;

    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stores 21 of its 31 child parameters plus the root. No field holds collapsingToolbarLayout,
     * coordinator, endMargin, jobTypeChipGroup, jobTypeSubtitle, showInPoolChipGroup,
     * showInPoolSubtitle, startMargin, stationSubtitle or toolbarTitle; they matter only because
     * bind must find them first. Parameter order matches the argument list in bind, where
     * filtersDivider comes last. Reordering one side without the other would pass a view to the
     * wrong parameter, or fail to compile when the types differ.
     */
    public FragmentPoolBinding(
        ConstraintLayout root,
        AppBarLayout appBarLayout,
        Group basicFiltersViewGroup,
        MaterialCardView cardContainer,
        CollapsingToolbarLayout collapsingToolbarLayout, Chip convoysFilter,
        CoordinatorLayout coordinator, Chip declinedJobsFilter,
        Guideline endMargin, View filterBackground,
        ExtendedFloatingActionButton filterConfirm,
        ScrollView filtersScrollView,
        TextView filtersTitle,
        ChipGroup jobTypeChipGroup,
        Group jobTypeFiltersViewGroup,
        TextView jobTypeSubtitle, MaterialToolbar matToolbar,
        Chip missionsFilter, Chip myJobsFilter, TextView noJobTextView,
        RecyclerView recyclerView, ImageView resetFilters,
        ChipGroup showInPoolChipGroup, TextView showInPoolSubtitle,
        MessageSnackView snackContainer, Guideline startMargin,
        ChipGroup stationChipGroup, Group stationFiltersViewGroup,
        TextView stationSubtitle, SwipeRefreshLayout swipeRefreshLayout,
        TextView toolbarTitle, View filtersDivider) {
        // The assignments copy references without null checks, so a direct constructor call with
        // nulls yields null fields, whereas bind never passes null.
        this.root = root;
        this.appBarLayout = appBarLayout;
        this.basicFiltersViewGroup = basicFiltersViewGroup;
        this.cardContainer = cardContainer;
        this.convoysFilter = convoysFilter;
        this.declinedJobsFilter = declinedJobsFilter;
        this.filterBackground = filterBackground;
        this.filterConfirm = filterConfirm;
        this.filtersScrollView = filtersScrollView;
        this.filtersTitle = filtersTitle;
        this.filtersDivider = filtersDivider;
        this.jobTypeFiltersViewGroup = jobTypeFiltersViewGroup;
        this.matToolbar = matToolbar;
        this.missionsFilter = missionsFilter;
        this.myJobsFilter = myJobsFilter;
        this.noJobTextView = noJobTextView;
        this.recyclerView = recyclerView;
        this.resetFilters = resetFilters;
        this.snackContainer = snackContainer;
        this.stationChipGroup = stationChipGroup;
        this.stationFiltersViewGroup = stationFiltersViewGroup;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Narrows the interface's View return type to ConstraintLayout, so callers get the root
     * without a cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Looks up each required view in a fixed order through nested null checks; the innermost block
     * builds the binding. Any null lookup skips every deeper block and falls through to the error
     * path below. Example: if cardContainer is absent, the third lookup returns null, id still
     * holds R.id.cardContainer, and the message names that entry even when later views are absent
     * too.
     */
    public static FragmentPoolBinding bind(View rootView) {
        // id is assigned just before each lookup, so when control falls out of the nesting it
        // names the first view that came back null.
        int id;
        id = R.id.appBarLayout;
        // ViewBindings.findChildViewById searches the views below rootView, not rootView itself;
        // if rootView is not a ViewGroup every lookup returns null and the error names
        // appBarLayout. Its generic return type makes each assignment a cast, so a view that has
        // the id but a different type throws ClassCastException here rather than reaching the
        // missing-view error.
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, R.id.appBarLayout);
        if (appBarLayout != null) {
            id = R.id.basicFiltersViewGroup;
            Group basicFiltersViewGroup = ViewBindings.findChildViewById(rootView, R.id.basicFiltersViewGroup);
            if (basicFiltersViewGroup != null) {
                id = R.id.cardContainer;
                MaterialCardView cardContainer = ViewBindings.findChildViewById(rootView, R.id.cardContainer);
                if (cardContainer != null) {
                    // The collapsing toolbar, found by the id collapsing_toolbar, must exist for
                    // bind to succeed, yet it only reaches a constructor parameter that no field
                    // keeps.
                    id = R.id.collapsing_toolbar;
                    CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, R.id.collapsing_toolbar);
                    if (collapsingToolbarLayout != null) {
                        id = R.id.convoysFilter;
                        Chip convoysFilter = ViewBindings.findChildViewById(rootView, R.id.convoysFilter);
                        if (convoysFilter != null) {
                            // A CoordinatorLayout below the ConstraintLayout root; like the
                            // collapsing toolbar, bind requires it but does not expose it.
                            id = R.id.coordinator;
                            CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, R.id.coordinator);
                            if (coordinator != null) {
                                id = R.id.declinedJobsFilter;
                                Chip declinedJobsFilter = ViewBindings.findChildViewById(rootView, R.id.declinedJobsFilter);
                                if (declinedJobsFilter != null) {
                                    // Guidelines are layout-only helpers that are not drawn. bind
                                    // still demands endMargin and startMargin, so removing either
                                    // from the layout breaks binding even though no field refers
                                    // to them.
                                    id = R.id.endMargin;
                                    Guideline endMargin = ViewBindings.findChildViewById(rootView, R.id.endMargin);
                                    if (endMargin != null) {
                                        id = R.id.filterBackground;
                                        View filterBackground = ViewBindings.findChildViewById(rootView, R.id.filterBackground);
                                        if (filterBackground != null) {
                                            id = R.id.filterConfirm;
                                            ExtendedFloatingActionButton filterConfirm = ViewBindings.findChildViewById(rootView, R.id.filterConfirm);
                                            if (filterConfirm != null) {
                                                id = R.id.filtersScrollView;
                                                ScrollView filtersScrollView = ViewBindings.findChildViewById(rootView, R.id.filtersScrollView);
                                                if (filtersScrollView != null) {
                                                    id = R.id.filtersTitle;
                                                    TextView filtersTitle = ViewBindings.findChildViewById(rootView, R.id.filtersTitle);
                                                    if (filtersTitle != null) {
                                                        // jobTypeChipGroup and jobTypeSubtitle are required
                                                        // but not kept; only the job-type Group field
                                                        // survives into the binding.
                                                        id = R.id.jobTypeChipGroup;
                                                        ChipGroup jobTypeChipGroup = ViewBindings.findChildViewById(rootView, R.id.jobTypeChipGroup);
                                                        if (jobTypeChipGroup != null) {
                                                            id = R.id.jobTypeFiltersViewGroup;
                                                            Group jobTypeFiltersViewGroup = ViewBindings.findChildViewById(rootView, R.id.jobTypeFiltersViewGroup);
                                                            if (jobTypeFiltersViewGroup != null) {
                                                                id = R.id.jobTypeSubtitle;
                                                                TextView jobTypeSubtitle = ViewBindings.findChildViewById(rootView, R.id.jobTypeSubtitle);
                                                                if (jobTypeSubtitle != null) {
                                                                    id = R.id.mat_toolbar;
                                                                    MaterialToolbar matToolbar = ViewBindings.findChildViewById(rootView, R.id.mat_toolbar);
                                                                    if (matToolbar != null) {
                                                                        id = R.id.missionsFilter;
                                                                        Chip missionsFilter = ViewBindings.findChildViewById(rootView, R.id.missionsFilter);
                                                                        if (missionsFilter != null) {
                                                                            id = R.id.myJobsFilter;
                                                                            Chip myJobsFilter = ViewBindings.findChildViewById(rootView, R.id.myJobsFilter);
                                                                            if (myJobsFilter != null) {
                                                                                id = R.id.noJobTextView;
                                                                                TextView noJobTextView = ViewBindings.findChildViewById(rootView, R.id.noJobTextView);
                                                                                if (noJobTextView != null) {
                                                                                    // The layout id is recycler_view, while the search
                                                                                    // layout uses recyclerView; each binding looks up
                                                                                    // its own layout's spelling.
                                                                                    id = R.id.recycler_view;
                                                                                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
                                                                                    if (recyclerView != null) {
                                                                                        id = R.id.resetFilters;
                                                                                        ImageView resetFilters = ViewBindings.findChildViewById(rootView, R.id.resetFilters);
                                                                                        if (resetFilters != null) {
                                                                                            // showInPoolChipGroup and showInPoolSubtitle, like
                                                                                            // stationSubtitle further down, are required here
                                                                                            // but dropped by the constructor.
                                                                                            id = R.id.showInPoolChipGroup;
                                                                                            ChipGroup showInPoolChipGroup = ViewBindings.findChildViewById(rootView, R.id.showInPoolChipGroup);
                                                                                            if (showInPoolChipGroup != null) {
                                                                                                id = R.id.showInPoolSubtitle;
                                                                                                TextView showInPoolSubtitle = ViewBindings.findChildViewById(rootView, R.id.showInPoolSubtitle);
                                                                                                if (showInPoolSubtitle != null) {
                                                                                                    id = R.id.snackContainer;
                                                                                                    MessageSnackView snackContainer = ViewBindings.findChildViewById(rootView, R.id.snackContainer);
                                                                                                    if (snackContainer != null) {
                                                                                                        id = R.id.startMargin;
                                                                                                        Guideline startMargin = ViewBindings.findChildViewById(rootView, R.id.startMargin);
                                                                                                        if (startMargin != null) {
                                                                                                            id = R.id.stationChipGroup;
                                                                                                            ChipGroup stationChipGroup = ViewBindings.findChildViewById(rootView, R.id.stationChipGroup);
                                                                                                            if (stationChipGroup != null) {
                                                                                                                id = R.id.stationFiltersViewGroup;
                                                                                                                Group stationFiltersViewGroup = ViewBindings.findChildViewById(rootView, R.id.stationFiltersViewGroup);
                                                                                                                if (stationFiltersViewGroup != null) {
                                                                                                                    id = R.id.stationSubtitle;
                                                                                                                    TextView stationSubtitle = ViewBindings.findChildViewById(rootView, R.id.stationSubtitle);
                                                                                                                    if (stationSubtitle != null) {
                                                                                                                        id = R.id.swipeRefreshLayout;
                                                                                                                        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, R.id.swipeRefreshLayout);
                                                                                                                        if (swipeRefreshLayout != null) {
                                                                                                                            // toolbar_title is checked for presence only; the
                                                                                                                            // constructor receives it as toolbarTitle and keeps
                                                                                                                            // no reference.
                                                                                                                            id = R.id.toolbar_title;
                                                                                                                            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, R.id.toolbar_title);
                                                                                                                            if (toolbarTitle != null) {
                                                                                                                                // filtersDivider is looked up last, so a layout
                                                                                                                                // lacking only it passes the other 30 checks before
                                                                                                                                // failing, and its id is the one reported.
                                                                                                                                id = R.id.filtersDivider;
                                                                                                                                View filtersDivider = ViewBindings.findChildViewById(rootView, R.id.filtersDivider);
                                                                                                                                if (filtersDivider != null) {
                                                                                                                                    // The root cast runs only after all 31 children are
                                                                                                                                    // found. A root that is not a ConstraintLayout
                                                                                                                                    // therefore throws ClassCastException, not the
                                                                                                                                    // missing-view error.
                                                                                                                                    return new FragmentPoolBinding((ConstraintLayout) rootView, appBarLayout, basicFiltersViewGroup, cardContainer, collapsingToolbarLayout, convoysFilter, coordinator, declinedJobsFilter, endMargin, filterBackground, filterConfirm, filtersScrollView, filtersTitle, jobTypeChipGroup, jobTypeFiltersViewGroup, jobTypeSubtitle, matToolbar, missionsFilter, myJobsFilter, noJobTextView, recyclerView, resetFilters, showInPoolChipGroup, showInPoolSubtitle, snackContainer, startMargin, stationChipGroup, stationFiltersViewGroup, stationSubtitle, swipeRefreshLayout, toolbarTitle, filtersDivider);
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
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id into its full package:type/entry name, so the message
        // shows a readable view id instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is ever returned: the constructor is not reached, and the missing
        // view's name is appended to a fixed prefix.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
