/*
 * Wires up the search screen from a new data provider, a view proxy bound to the inflated layout
 * and a presenter tied to the view's lifecycle.
 */
package com.briraren.app.ui.presentation.screens.search

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.databinding.FragmentSearchBinding
import com.briraren.app.ui.fragment.BaseFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

/**
 * Jobs search screen
 *
 */
class SearchFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_search

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val data = SearchDataProvider()
        val binding = FragmentSearchBinding.bind(view)
        val viewProxy = SearchViewProxy(binding)

        // The view lifecycle scope is cancelled when the fragment's view is destroyed, so
        // presenter coroutines stop with the layout they update rather than with the fragment.
        return SearchPresenter(data, viewProxy, this.viewLifecycleOwner.lifecycleScope)
    }
}
