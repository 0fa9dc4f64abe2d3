package com.valrito.lite.utils

import android.util.Patterns

object EmailValidUtil {
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
