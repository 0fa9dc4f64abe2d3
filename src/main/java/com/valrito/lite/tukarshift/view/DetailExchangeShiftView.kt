/*
 * Callbacks for loading one exchange's detail: the parsed detail response, or a display message on
 * failure.
 */
package com.valrito.lite.tukarshift.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.tukarshift.model.ResponDetailExchangeShift

interface DetailExchangeShiftView : BaseView{
    fun onSuccessDetailExchangeShift(responDetailExchangeShift: ResponDetailExchangeShift)
    fun onErrorDetailExchangeShift(msg:String)
}
