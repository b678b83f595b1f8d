package com.briraren.app.ui.presentation.screens.jobdetail

import android.view.View

import androidx.navigation.fragment.navArgs

import com.briraren.app.databinding.FragmentJobDetailBinding
import com.briraren.app.ui.fragment.BaseBottomSheetDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class JobDetailFragment : BaseBottomSheetDialogFragment() {

  /**
   * Koin scopes this to the hosting activity, so other fragments in that activity share the same
   * instance.
   */
  private val viewModel: JobDetailViewModel by sharedViewModel()
  private val args by navArgs<JobDetailFragmentArgs>()

  override fun getLayoutId(): Int = R.layout.fragment_job_detail

  /**
   * The presenter gets the required id and the job, which is null when none was passed.
   */
  override fun createPresenter(view: View): BasePresenter<*, *> = JobDetailPresenter(
    dataProvider = JobDetailDataProvider(),
    viewProxy = JobDetailViewProxy(FragmentJobDetailBinding.bind(view)),
    navigator = this,
    viewModel = viewModel,
    jobIdFromApplication = args.jobId,
    jobFromApplication = args.job
  )
}
