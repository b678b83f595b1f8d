/*
 * Dialog fragment that assembles the note screen's presenter. It passes a fresh data provider, a
 * view proxy bound to the inflated layout, the shared view model and the navigation arguments, so
 * the presenter alone decides what the screen does.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentLostItemNoteBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.lostitem.LostItemViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LostItemNoteFragment : BaseDialogFragment() {

    override val layoutId = R.layout.fragment_lost_item_note
    /**
     * Obtained through sharedViewModel, so the job id and item written here outlive this fragment
     * for other fragments using the same scope.
     */
    private val viewModel: LostItemViewModel by sharedViewModel()
    private val navArgs: LostItemNoteFragmentArgs by navArgs()

    /**
     * The view must come from the layout above, or binding it to FragmentLostItemNoteBinding
     * fails.
     */
    override fun createPresenter(view: View): BasePresenter<*, *> {
        return LostItemNotePresenter(
            LostItemNoteDataProvider(),
            LostItemNoteViewProxy(FragmentLostItemNoteBinding.bind(view)),
            viewModel,
            navArgs.jobId,
            navArgs.lostItem
        )
    }
}
