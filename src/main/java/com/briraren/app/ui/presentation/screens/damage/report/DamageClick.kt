package com.briraren.app.ui.presentation.screens.damage.report

/**
 * The selectors the damage report hands its TorreTixClickListener: one per car face, and validate.
 */
object DamageClick {
    const val LeftClick = 0
    const val RightClick = 1
    const val FrontClick = 2
    const val RearClick = 3
    const val ValidateClick = 4
}
