/*
 * Base data provider that holds the presenter handed over in attachPresenter. Reading presenter
 * before that call throws, since presenterRef is lateinit.
 */
package com.briraren.presentation.provider

import com.briraren.presentation.definition.Base
import org.koin.core.component.KoinComponent

abstract class BaseDataProvider<P: Base.IPresenter> :
    Base.IDataProvider, KoinComponent {
    private lateinit var presenterRef: P
    val presenter: P
        get() {
            return presenterRef
        }

    @Suppress("UNCHECKED_CAST")
    override fun attachPresenter(presenter: Base.IPresenter) {
        presenterRef = presenter as P
    }
}
