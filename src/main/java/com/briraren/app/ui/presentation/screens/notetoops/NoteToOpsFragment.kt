/*
 * Dialog fragment for the note screen. When createPresenter runs, it binds the inflated view and
 * wires a new data provider, a view proxy over that binding, the shared view model and the jobId
 * navigation argument into a NoteToOpsPresenter.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentNoteToOpsBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NoteToOpsFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_note_to_ops

    /**
     * sharedViewModel ties the view model to the hosting activity, so it and its jobId outlive
     * this dialog.
     */
    private val viewModel: NoteToOpsViewModel by sharedViewModel()

    /**
     * Read on first access through NoteToOpsFragmentArgs.fromBundle, which throws if jobId is
     * missing or null.
     */
    private val args: NoteToOpsFragmentArgs by navArgs()

    override fun createPresenter(view: View): BasePresenter<*, *> = NoteToOpsPresenter(
        NoteToOpsDataProvider(),
        NoteToOpsViewProxy(FragmentNoteToOpsBinding.bind(view)),
        viewModel,
        args.jobId,
    )

}
