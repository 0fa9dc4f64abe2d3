/*
 * Callbacks a view implements to receive a greeting response or an error message.
 */
package com.valrito.lite.home.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.home.model.ResponseGreeting

interface GreetingView : BaseView {
    fun onSuccessGetGreeting(responseGreeting: ResponseGreeting)
    fun onErrorGetGreeting(msg: String)
}
