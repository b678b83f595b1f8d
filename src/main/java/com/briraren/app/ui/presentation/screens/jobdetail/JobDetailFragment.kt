/*
 * Gives the bottom-sheet base class a layout and a presenter for the given view; the presenter
 * gets a binding of that view, a data provider, the shared view model, and the job id and optional
 * job from the arguments.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import android.view.View


import com.briraren.app.databinding.FragmentJobDetailBinding
import com.briraren.app.ui.fragment.BaseBottomSheetDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class JobDetailFragment : BaseBottomSheetDialogFragment() {

  private val viewModel: JobDetailViewModel by sharedViewModel()
  // navArgs() (navigation-fragment-ktx) is not served: the same read of the arguments bundle.
  private val args by lazy { JobDetailFragmentArgs.fromBundle(requireArguments()) }

  override val layoutId: Int = R.layout.fragment_job_detail

  /**
   * Reading args here throws if the fragment has no arguments bundle or the bundle lacks jobId.
   */
  override fun createPresenter(view: View): BasePresenter<*, *> = JobDetailPresenter(
    JobDetailDataProvider(),
    JobDetailViewProxy(FragmentJobDetailBinding.bind(view)),
    this,
    viewModel,
    args.jobId,
    args.job
  )
}
