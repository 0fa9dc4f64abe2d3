/*
 * Callbacks a view implements to receive a login response or an error message.
 */
package com.valrito.lite.login.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.login.model.ResponLogin

interface LoginView: BaseView {
    fun onSuccessLogin(responLogin: ResponLogin)
    fun onErrorLogin(msg: String)
}
