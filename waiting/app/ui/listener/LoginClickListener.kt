/*
 * Maps clicks on the login screen to form validation or presenter actions, chosen by the selector
 * passed at construction.
 */
package app.ui.listener

import android.view.View
import com.briraren.app.ui.presentation.screens.login.`LoginDef$IPresenter`
import com.briraren.app.ui.presentation.screens.login.LoginViewProxy

class LoginClickListener(val proxy : LoginViewProxy, val selector : Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (selector) {
      0 -> (proxy.presenter as `LoginDef$IPresenter`).onForgotPassword()
      // Selector 1 goes to the proxy's validateForm, not to the presenter.
      1 -> proxy.validateForm()
      // Selector 2 and every unmatched value both open the customer app.
      2 -> (proxy.presenter as `LoginDef$IPresenter`).openCustomerApp()
      else -> (proxy.presenter as `LoginDef$IPresenter`).openCustomerApp()
    }
  }
}
