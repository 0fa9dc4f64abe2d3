/*
 * Callbacks for loading an exchange for editing: the parsed response, or a display message on
 * failure.
 */
package com.valrito.lite.tukarshift.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.tukarshift.model.ResponEditExchangeShift

interface EditExchangeShiftView : BaseView{
    fun onSuccessGetEditExchangeShift(responEditExchangeShift: ResponEditExchangeShift)
    fun onErrorGetEditExchangeShift(msg:String)
}
