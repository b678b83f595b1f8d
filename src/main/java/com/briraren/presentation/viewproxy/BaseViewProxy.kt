/*
 * Base view proxy that wraps a view binding's root. It tags the root with itself and exposes its
 * view, resources and context. It keeps the presenter given through setPresenter, which must run
 * before presenter is read.
 */
package com.briraren.presentation.viewproxy

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import org.koin.core.component.KoinComponent

abstract class BaseViewProxy<P : Base.IPresenter>(viewBinding: ViewBinding) :
    Base.IView, KoinComponent {

    private lateinit var presenterRef: P
    val presenter: P
        get() {
            return presenterRef
        }

    private val rootView: View

    init {
        rootView = viewBinding.root
        // The tag lets code that holds only the root view look up its proxy under
        // R.id.tag_view_proxy.
        rootView.setTag(R.id.tag_view_proxy, this)
    }

    override fun refresh() {
        // Each call replaces the root's insets listener rather than adding another.
        rootView.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root) { _, inset ->
                // Only the top padding follows the status bar; it is set, not added, so repeated
                // passes do not stack.
                rootView.setPaddingRelative(rootView.paddingStart, inset.systemWindowInsetTop, rootView.paddingEnd, rootView.paddingBottom)
                // Returns the insets with the system window part consumed, so they are not applied
                // again further down the dispatch.
                inset.consumeSystemWindowInsets()
            }
        }
    }

    override fun getView(): View {
        return rootView
    }

    open val resources: Resources
        get() = rootView.resources

    override val context: Context
        get() = rootView.context

    @Suppress("UNCHECKED_CAST")
    override fun setPresenter(presenter: Base.IPresenter) {
        presenterRef = presenter as P
    }
}
