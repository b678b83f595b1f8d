package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * All three views passed in are kept.
 */
public final class FragmentFullScreenPictureBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialToolbar toolbar;
    public final PhotoView photoView;

    /**
     * No views are dropped here.
     */
    public FragmentFullScreenPictureBinding(ConstraintLayout root, MaterialToolbar toolbar, PhotoView photoView) {
        this.root = root;
        this.toolbar = toolbar;
        this.photoView = photoView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
