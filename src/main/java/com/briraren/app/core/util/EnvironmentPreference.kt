/*
 * Reads the production, staging and default base URLs from string resources. baseUrl adds the API
 * version path to the default URL.
 */
package com.briraren.app.core.util

import android.content.Context
import com.virtuo.preparators.R

class EnvironmentPreference(context: Context, mPreference: VPreference) {
	val productionBaseUrl: String = context.getString(R.string.production_base_url)
	val stagingBaseUrl: String = context.getString(R.string.staging_base_url)
	var baseUrl: String = context.getString(R.string.default_base_url) + "/v26/"
}
