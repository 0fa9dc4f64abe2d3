/*
 * Callbacks a view implements to learn whether sending a birthday item succeeded or failed.
 */
package com.valrito.lite.home.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.home.model.ResponseSendBirthday

interface BirthdayView : BaseView{
    fun onSuccessSend(responseSendBirthday: ResponseSendBirthday)
    fun onErrorSend(msg: String)
}
