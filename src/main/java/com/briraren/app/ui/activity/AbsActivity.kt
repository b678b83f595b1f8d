/*
 * Abstract activity base that adds nothing to the presenter-backed base activity.
 */
package com.briraren.app.ui.activity

abstract class AbsActivity : BasePresenterAppCompatActivity() {

}
