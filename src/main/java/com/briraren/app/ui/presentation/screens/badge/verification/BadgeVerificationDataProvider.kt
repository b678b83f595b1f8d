/*
 * An empty provider that only fulfils the verification screen's data contract.
 */
package com.briraren.app.ui.presentation.screens.badge.verification

import com.briraren.presentation.provider.BaseDataProvider

class BadgeVerificationDataProvider : BaseDataProvider<BadgeVerificationDef.IPresenter>(), BadgeVerificationDef.IDataProvider
