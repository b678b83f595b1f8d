package app.ui.clicks

import android.view.View
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeDef
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneDef
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.validation.NewDamageValidationDef
import com.briraren.app.ui.presentation.screens.newdamage.validation.NewDamageValidationViewProxy

/**
 * Single click listener shared by many screens: [id] selects which action runs on [target].
 * Only the arms whose screens are in the build are here (9..11, the new-damage screens); the first
 * commit holds them all, with their numbers.
 */
class ViewClickRouter private constructor(val id: Int, val target: Any) : View.OnClickListener {
    /**
     * Every instance comes from one of the secondary constructors, so the cast in each branch
     * matches the type that chose its id.
     */
    override fun onClick(v: View?) {
        when (id) {
            9 -> {
                val t = (target as NewDamageSelectTypeViewProxy)
                (t.presenter as NewDamageSelectTypeDef.IPresenter).activity?.onBackPressed()
            }
            10 -> {
                val t = (target as NewDamageSelectZoneViewProxy)
                (t.presenter as NewDamageSelectZoneDef.IPresenter).activity?.onBackPressed()
            }
            11 -> {
                val t = (target as NewDamageValidationViewProxy)
                (t.presenter as NewDamageValidationDef.IPresenter).validateDamage()
            }
        }
    }

    /**
     * Each secondary constructor fixes the id that onClick later uses to cast target back, so an
     * id here and its branch must name the same type. The private primary constructor keeps other
     * code from pairing an id with a different target.
     */
    constructor(target: NewDamageSelectTypeViewProxy) : this(9, target)
    constructor(target: NewDamageSelectZoneViewProxy) : this(10, target)
    constructor(target: NewDamageValidationViewProxy) : this(11, target)
}
