/*
 * Defines the callbacks that SendVerificationForgotPresenter uses to return a verification result
 * or an error message.
 */
package com.valrito.lite.forgotpassword.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface SendVerificationForgotView : BaseView {
    fun onSuccessVerification(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorVerification(msg: String)
}
