/*
 * Callbacks a screen implements to receive either the cancel-leave response or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface CancelLeaveView : BaseView {
    fun onSuccessCancelLeave(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorCancelLeave(msg: String)
}
