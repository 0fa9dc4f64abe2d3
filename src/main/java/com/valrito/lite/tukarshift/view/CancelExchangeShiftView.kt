/*
 * Callbacks for cancelling a shift exchange: the server response on success, or a display message
 * on failure.
 */
package com.valrito.lite.tukarshift.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface CancelExchangeShiftView : BaseView{
    fun onSuccessCancelExchangeShift(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorCancelExchangeShift(msg:String)
}
