/*
 * Binds the schedule screen's layout, whose root is a CoordinatorLayout. bind looks up ten child
 * views by id below that root in a fixed order and throws on the first one missing. When all are
 * found, it hands them to the constructor, which keeps eight as public final fields alongside the
 * root. The kept views are the app bar, a card container, the toolbar, an empty-state button and
 * text, the job list, its swipe-refresh wrapper and the message snack.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.briraren.app.ui.view.MessageSnackView;
import com.virtuo.preparators.R;

public final class FragmentScheduleBinding implements ViewBinding {

    public final CoordinatorLayout root;

    public final AppBarLayout appBarLayout;

    public final MaterialCardView cardContainer;

    public final MaterialToolbar matToolbar;

    public final MaterialButton noJobButton;

    public final TextView noJobTextView;

    public final RecyclerView recyclerView;

    public final MessageSnackView snackContainer;

    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * collapsingToolbarLayout and toolbarTitle arrive from bind, but no field keeps them; bind
     * still requires both views to exist.
     */
    public FragmentScheduleBinding(
        CoordinatorLayout root,
        AppBarLayout appBarLayout,
        MaterialCardView cardContainer,
        CollapsingToolbarLayout collapsingToolbarLayout, MaterialToolbar matToolbar,
        MaterialButton noJobButton, TextView noJobTextView,
        RecyclerView recyclerView, MessageSnackView snackContainer,
        SwipeRefreshLayout swipeRefreshLayout,
        TextView toolbarTitle) {
        this.root = root;
        this.appBarLayout = appBarLayout;
        this.cardContainer = cardContainer;
        this.matToolbar = matToolbar;
        this.noJobButton = noJobButton;
        this.noJobTextView = noJobTextView;
        this.recyclerView = recyclerView;
        this.snackContainer = snackContainer;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Returns CoordinatorLayout rather than View, so code that needs the coordinator can use it
     * without a cast.
     */
    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * Uses the same nested lookup scheme as the pool binding: id tracks the current lookup, a null
     * result skips the rest, and the error path reports the first missing id. The order here is
     * appBarLayout, cardContainer, collapsing_toolbar, mat_toolbar, noJobButton, noJobTextView,
     * recycler_view, snackContainer, swipeRefreshLayout, toolbar_title.
     */
    public static FragmentScheduleBinding bind(View rootView) {
        int id;
        id = R.id.appBarLayout;
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, R.id.appBarLayout);
        if (appBarLayout != null) {
            id = R.id.cardContainer;
            MaterialCardView cardContainer = ViewBindings.findChildViewById(rootView, R.id.cardContainer);
            if (cardContainer != null) {
                id = R.id.collapsing_toolbar;
                CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, R.id.collapsing_toolbar);
                if (collapsingToolbarLayout != null) {
                    id = R.id.mat_toolbar;
                    MaterialToolbar matToolbar = ViewBindings.findChildViewById(rootView, R.id.mat_toolbar);
                    if (matToolbar != null) {
                        // This layout must carry a MaterialButton under noJobButton; the pool
                        // binding has only the empty-state text, so the two layouts do not satisfy
                        // each other's bind.
                        id = R.id.noJobButton;
                        MaterialButton noJobButton = ViewBindings.findChildViewById(rootView, R.id.noJobButton);
                        if (noJobButton != null) {
                            id = R.id.noJobTextView;
                            TextView noJobTextView = ViewBindings.findChildViewById(rootView, R.id.noJobTextView);
                            if (noJobTextView != null) {
                                id = R.id.recycler_view;
                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
                                if (recyclerView != null) {
                                    id = R.id.snackContainer;
                                    MessageSnackView snackContainer = ViewBindings.findChildViewById(rootView, R.id.snackContainer);
                                    if (snackContainer != null) {
                                        id = R.id.swipeRefreshLayout;
                                        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, R.id.swipeRefreshLayout);
                                        if (swipeRefreshLayout != null) {
                                            id = R.id.toolbar_title;
                                            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, R.id.toolbar_title);
                                            if (toolbarTitle != null) {
                                                // Argument order must match the constructor's
                                                // parameter list exactly, including the two views
                                                // passed in only to be dropped.
                                                return new FragmentScheduleBinding((CoordinatorLayout) rootView, appBarLayout, cardContainer, collapsingToolbarLayout, matToolbar, noJobButton, noJobTextView, recyclerView, snackContainer, swipeRefreshLayout, toolbarTitle);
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
        // Example: a layout without noJobButton leaves id at R.id.noJobButton, and the message
        // ends with its package:id/noJobButton name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
