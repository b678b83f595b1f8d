/*
 * Supplies the badge length limits from the loaded configuration and sends an entered badge number
 * to the server for the presenter's current convoy. addBadge reads the job from the presenter's
 * view model and builds an end-convoy request carrying the badge. On success it records the badge
 * in the view model before notifying the presenter. Any failure is reported through
 * presenter.onError.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.model.EndConvoyRequest
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named

class BadgeTransferKeyDataProvider : BaseDataProvider<BadgeTransferKeyDef.IPresenter>(),
    BadgeTransferKeyDef.IDataProvider {

    // Both dependencies are resolved from the Koin "environmentScope" scope
    private val configurationLoader = lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<ConfigurationLoader>()
    }
    private val restServiceProvider = lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
    }

    override val minBadgeLength: Int
        get() {
            // Uses the smallest badge_digits_min across all countries, or 4 when there are none;
            // for example, minima 5 and 4 give 4.
            return configurationLoader.value.countries.minOfOrNull { it.badge_digits_min } ?: 4
        }

    override val maxBadgeLength: Int
        get() {
            // Uses the largest badge_digits_max across countries, or 6 when the list is empty.
            return configurationLoader.value.countries.maxOfOrNull { it.badge_digits_max } ?: 6
        }

    override fun addBadge(badgeValue: String) {
        // A missing job, or one that is not a Convoy, stops here with an error, and no request is
        // sent.
        val ji = presenter.viewModel.job as? Convoy
        if (ji == null) {
            presenter.onError(Exception("Unable to transfer key to badge"))
            return
        }
        presenter.coroutineScope.launch(Dispatchers.Main) {
            try {
                val request = EndConvoyRequest(
                    ji.identifier,
                    null,
                    ji.getMileage(),
                    ji.getMileageStart(),
                    ji.getEnergy(),
                    ji.getEnergyStart(),
                    null,
                    badgeValue,
                )
                restServiceProvider.value.getService(ConvoyerService::class.java)
                    .updateConvoy(request)
            } catch (e: Exception) {
                presenter.onError(e)
                // Returning here skips the success step, so badgeValue is only stored after
                // updateConvoy completes without throwing.
                return@launch
            }

            try {
                presenter.viewModel.badgeValue = badgeValue
                presenter.onTransferSuccess()
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }
}
