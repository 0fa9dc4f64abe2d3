/*
 * Callbacks for exchange history: the parsed history response on success, or a display message on
 * failure.
 */
package com.valrito.lite.tukarshift.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.tukarshift.model.ResponHistoryExchangeShift

interface HistoryExchangeShiftView : BaseView{
    fun onSuccessGetHistoryExchange(responHistoryExchangeShift: ResponHistoryExchangeShift)
    fun onErrorGetHistoryExchange(msg:String)
}
