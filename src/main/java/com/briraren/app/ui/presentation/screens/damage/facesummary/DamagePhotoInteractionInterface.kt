package com.briraren.app.ui.presentation.screens.damage.facesummary

/**
 * Lets the photo adapter pass clicks back without depending on the view proxy. The path may be
 * null.
 */
interface DamagePhotoInteractionInterface {
    /**
     * Callback triggered on photo click
     */
    fun onPhotoClick(photoUrl: String?)
}
