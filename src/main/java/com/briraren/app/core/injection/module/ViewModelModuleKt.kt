/*
 * Registers Koin view model factories for the app's screens. Each factory builds its view model
 * directly and fetches managers from a user scope and an environment scope. Every lookup repeats a
 * scope id and qualifier pair: "userScope" with named("User"), or "environmentScope" with
 * named("Environment"). getOrCreateScope finds a scope by its id, so changing one copy of an id
 * would route that view model to a separate scope.
 */
package com.briraren.app.core.injection.module

import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.Damages
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.ui.presentation.screens.badge.BadgeTransferViewModel
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.app.ui.presentation.screens.checklist.ChecklistViewModel
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewModel
import com.briraren.app.ui.presentation.screens.lostitem.LostItemViewModel
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewModel
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssueViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

// Dependencies are resolved from the "userScope" and "environmentScope" scopes, created on demand.
val viewModelModule: Module = module {
    // JobDetailViewModel takes no constructor arguments, so building it touches neither scope.
    viewModel<JobDetailViewModel> {
        JobDetailViewModel()
    }
    viewModel<TorreTixViewModel> {
        // TorreTixViewModel draws on both scopes: the job manager, inspection sender and image
        // manager come from "userScope", the damage data from "environmentScope". If the user
        // scope has been closed, this lookup opens a new one instead of failing.
        TorreTixViewModel(
            getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>(),
            getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Damages>(),
            getKoin().getOrCreateScope("userScope", named("User")).get<AsyncInspectionSender>(),
            getKoin().getOrCreateScope("userScope", named("User")).get<AsyncImageManager>(),
        )
    }
    // CarLocationViewModel pairs the user-scope JobManager with Locations from the environment
    // scope. Each argument looks up its scope again, so both come from whichever scope instances
    // exist when the factory runs.
    viewModel<CarLocationViewModel> {
        CarLocationViewModel(
            getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>(),
            getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Locations>(),
        )
    }
    // From here to the end, each view model needs only the JobManager from the user scope.
    viewModel<BadgeTransferViewModel> {
        BadgeTransferViewModel(
            getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>()
        )
    }
    viewModel<ChecklistViewModel> {
        ChecklistViewModel(
            getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>()
        )
    }
    viewModel<NoteToOpsViewModel> {
        NoteToOpsViewModel(
           getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>()
        )
    }
    viewModel<LostItemViewModel> {
        LostItemViewModel(
            getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>()
        )
    }
    // This is a viewModel definition like the others, so Koin keeps one instance per
    // ViewModelStoreOwner rather than building a new one on every injection.
    viewModel<ReportJobIssueViewModel> {
        ReportJobIssueViewModel(
            getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>()
        )
    }
}
