/*
 * Defines the callbacks a view implements to receive the result of the forgot-password email
 * request.
 */
package com.valrito.lite.forgotpassword.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.forgotpassword.model.ResponSendEmailForget

interface SendEmailForgotView : BaseView {
    fun onSuccessSendEmail(responSendEmailForget: ResponSendEmailForget)
    fun onErrorSendEmail(msg: String)
}
