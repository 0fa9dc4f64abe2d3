/*
 * Callbacks a screen implements to receive the result or error message of a language change
 * request.
 */
package com.valrito.lite.settings.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface ChangeLanguageView : BaseView {

    fun onSuccessChangeLanguage(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorChangeLanguage(msg:String)

}
