/*
 * Callbacks a view implements to receive fetched help data or an error message.
 */
package com.valrito.lite.login.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.settings.model.ResponseGetHelp

interface LoginHelpView : BaseView {
    fun onSuccessGetHelp(responseGetHelp: ResponseGetHelp)
    fun onErrorGetHelp(msg: String)
}
