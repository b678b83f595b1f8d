/*
 * Binds the search screen's layout. bind looks up six children below a ConstraintLayout root, in
 * the order app bar, toolbar, no-result text, list, search field and message snack; the
 * constructor keeps all but the app bar. A missing child ends in a NullPointerException naming its
 * id. The search field is the app's own SearchEditText view.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.briraren.app.ui.view.MessageSnackView;
import com.briraren.app.ui.view.SearchEditText;
import com.virtuo.preparators.R;

public final class FragmentSearchBinding implements ViewBinding {

    public final ConstraintLayout root;

    public final MaterialToolbar matToolbar;

    public final TextView noJobFound;

    public final RecyclerView recyclerView;

    public final SearchEditText searchEditText;

    public final MessageSnackView snackContainer;

    /**
     * Parameter order mirrors bind's lookup order, with the root first.
     */
    public FragmentSearchBinding(
        ConstraintLayout root,
        AppBarLayout appBarLayout,
        MaterialToolbar matToolbar,
        TextView noJobFound,
        RecyclerView recyclerView,
        SearchEditText searchEditText,
        MessageSnackView snackContainer) {
        this.root = root;
        this.matToolbar = matToolbar;
        this.noJobFound = noJobFound;
        this.recyclerView = recyclerView;
        this.searchEditText = searchEditText;
        this.snackContainer = snackContainer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static FragmentSearchBinding bind(View rootView) {
        int id;
        id = R.id.appBarLayout;
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, R.id.appBarLayout);
        if (appBarLayout != null) {
            id = R.id.mat_toolbar;
            MaterialToolbar matToolbar = ViewBindings.findChildViewById(rootView, R.id.mat_toolbar);
            if (matToolbar != null) {
                id = R.id.noJobFound;
                TextView noJobFound = ViewBindings.findChildViewById(rootView, R.id.noJobFound);
                if (noJobFound != null) {
                    // This layout names the list recyclerView, not recycler_view as the pool and
                    // schedule layouts do; bind uses each layout's own id.
                    id = R.id.recyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
                    if (recyclerView != null) {
                        id = R.id.searchEditText;
                        SearchEditText searchEditText = ViewBindings.findChildViewById(rootView, R.id.searchEditText);
                        if (searchEditText != null) {
                            id = R.id.snackContainer;
                            MessageSnackView snackContainer = ViewBindings.findChildViewById(rootView, R.id.snackContainer);
                            if (snackContainer != null) {
                                // Reached only when all six lookups succeed; appBarLayout goes to
                                // a constructor parameter that no field keeps.
                                return new FragmentSearchBinding((ConstraintLayout) rootView, appBarLayout, matToolbar, noJobFound, recyclerView, searchEditText, snackContainer);
                            }
                        }
                    }
                }
            }
        }
        // id still holds the first id whose lookup returned null, because each assignment precedes
        // its lookup and nothing runs after a failed check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
