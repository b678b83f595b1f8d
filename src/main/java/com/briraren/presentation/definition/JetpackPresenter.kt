/*
 * A presenter contract that also exposes a mutable coroutine scope and an optional ViewModel.
 */
package com.briraren.presentation.definition

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope

interface JetpackPresenter: Base.IPresenter {
    var coroutineScope: CoroutineScope

    val viewModel: ViewModel?

}
