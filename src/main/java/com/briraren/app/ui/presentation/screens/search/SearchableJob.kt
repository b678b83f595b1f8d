/*
 * Holds one job together with the list of strings kept for searching it.
 */
package com.briraren.app.ui.presentation.screens.search

import com.briraren.app.core.model.JobInterface

data class SearchableJob(val jobInterface: JobInterface, val searchableStrings: List<String>)
