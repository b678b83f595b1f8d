/*
 * Declares a ViewModel subclass that adds no state or behavior of its own.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import androidx.lifecycle.ViewModel

class JobDetailViewModel : ViewModel()
