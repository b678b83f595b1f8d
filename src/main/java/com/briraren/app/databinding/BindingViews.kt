package com.briraren.app.databinding

import android.view.View
import androidx.viewbinding.ViewBindings

/**
 * Finds the view [id] under this root for the damage screens' bindings; a missing view throws,
 * naming its id, as generated bindings do.
 */
internal fun <T : View> View.need(id: Int): T =
    ViewBindings.findChildViewById(this, id)
        ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
