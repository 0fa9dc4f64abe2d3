/*
 * Defines the callbacks a view implements to receive the result of submitting the forgotten
 * password's replacement.
 */
package com.valrito.lite.forgotpassword.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface SendNewPasswordForgotView : BaseView {
    fun onSuccessNewPassword(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorNewPassword(msg: String)
}
