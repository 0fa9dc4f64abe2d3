/*
 * Callbacks a screen implements to receive the result or error message of a password change
 * request.
 */
package com.valrito.lite.settings.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface ChangePasswordView : BaseView {

    fun onSuccessChangePassword(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorChangePassword(msg:String)

}
