package com.briraren.app.ui.presentation.screens.jobdetail
