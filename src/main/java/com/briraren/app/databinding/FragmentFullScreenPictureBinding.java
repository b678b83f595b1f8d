/*
 * Holds the full-screen picture screen's root, toolbar and PhotoView, which bind first checks and
 * then fetches.
 */
package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

public final class FragmentFullScreenPictureBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialToolbar toolbar;
    public final PhotoView photoView;

    public FragmentFullScreenPictureBinding(ConstraintLayout root, MaterialToolbar toolbar, PhotoView photoView) {
        this.root = root;
        this.toolbar = toolbar;
        this.photoView = photoView;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_full_screen_picture: the toolbar and the picture under [root]; a missing view throws, naming its id. */
    public static FragmentFullScreenPictureBinding bind(View root) {
        // The first pass only checks presence, using ViewBindings.findChildViewById, which
        // searches below the root but not the root itself. toolbar is checked before photoView, so
        // toolbar is named if both are missing.
        for (int id : new int[] {R.id.toolbar, R.id.photoView}) {
            if (ViewBindings.findChildViewById(root, id) == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
            }
        }
        // The second pass fetches the views with findViewById. Its result type is inferred from
        // the constructor, so a view of another class fails with ClassCastException.
        return new FragmentFullScreenPictureBinding((ConstraintLayout) root, root.findViewById(R.id.toolbar), root.findViewById(R.id.photoView));
    }
}
