package com.briraren.app.ui.presentation.screens.damage.reviewface

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.briraren.app.databinding.FragmentPrivaDexBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PrivaDexFragment : BaseDialogFragment() {

    override fun getLayoutId() = R.layout.fragment_damage_review_face
    private val viewModel: TorreTixViewModel by sharedViewModel()

    private val navArgs: PrivaDexFragmentArgs by navArgs()

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = PrivaDexDataProvider()
        // Binds the layout views; reports the first missing one by its resource name
        var missingId = R.id.appbar
        val appbar = ViewBindings.findChildViewById<AppBarLayout>(view, R.id.appbar)
        if (appbar != null) {
            missingId = R.id.confirmDamage
            val confirmDamage = ViewBindings.findChildViewById<ImageView>(view, R.id.confirmDamage)
            if (confirmDamage != null) {
                missingId = R.id.damageViewPager
                val damageViewPager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.damageViewPager)
                if (damageViewPager != null) {
                    missingId = R.id.dismissDamage
                    val dismissDamage = ViewBindings.findChildViewById<ImageView>(view, R.id.dismissDamage)
                    if (dismissDamage != null) {
                        missingId = R.id.mat_toolbar
                        val matToolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.mat_toolbar)
                        if (matToolbar != null) {
                            // The root view must be a ConstraintLayout, or this cast throws
                            // ClassCastException.
                            val binding = FragmentPrivaDexBinding(
                                view as ConstraintLayout,
                                appbar,
                                confirmDamage,
                                damageViewPager,
                                dismissDamage,
                                matToolbar
                            )
                            val viewProxy = PrivaDexViewProxy(binding)
                            // The view model is shared with the hosting activity, so jobId is
                            // whatever other screens stored there. Reading carGlobalZone parses
                            // the arguments and throws if it is absent or null.
                            return PrivaDexPresenter(
                                dataProvider,
                                viewProxy,
                                viewModel,
                                viewModel.jobId,
                                navArgs.carGlobalZone
                            )
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The views are checked in the same order as the
        // binding constructor.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
