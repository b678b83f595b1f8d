package com.briraren.app.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that shows the loaded picture in an image view, scaled to the width and height
 * the screen asks for (a side of 0 follows the picture's ratio), with its placeholder while loading
 * and its error picture on failure (a resource id of 0 shows none).
 */
public interface ImageViewResizerTarget extends Target {

    ImageView getImageView();

    default int getTargetWidth() {
        return 0;
    }

    default int getTargetHeight() {
        return 0;
    }

    default int getPlaceholderResId() {
        return 0;
    }

    default int getErrorResId() {
        return 0;
    }

    @Override
    default void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        int width = getTargetWidth();
        int height = getTargetHeight();
        // With no size asked for, the picture is shown as loaded.
        if (width > 0 || height > 0) {
            if (width <= 0) width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
            if (height <= 0) height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        getImageView().setImageBitmap(bitmap);
    }

    @Override
    default void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (getErrorResId() != 0) getImageView().setImageResource(getErrorResId());
    }

    @Override
    default void onPrepareLoad(Drawable placeHolderDrawable) {
        if (getPlaceholderResId() != 0) getImageView().setImageResource(getPlaceholderResId());
    }
}
