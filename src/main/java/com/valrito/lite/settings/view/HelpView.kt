/*
 * Callbacks a screen implements to receive help content or an error message.
 */
package com.valrito.lite.settings.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.settings.model.ResponseGetHelp

interface HelpView : BaseView {

    fun onSuccessGetHelp(responseGetHelp: ResponseGetHelp)
    fun onErrorGetHelp(msg:String)

}
