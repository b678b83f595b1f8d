package com.briraren.app.core.util

import android.util.Patterns
import java.util.regex.Pattern

/** The e-mail address form the login and password-reset fields accept. */
val emailPattern: Pattern = Patterns.EMAIL_ADDRESS
