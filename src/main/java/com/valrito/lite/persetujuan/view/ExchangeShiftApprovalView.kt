/*
 * Callbacks through which the exchange shift approval screen receives either the fetched
 * ResponExchangeShiftApproval or an error message.
 */
package com.valrito.lite.persetujuan.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.persetujuan.model.ResponExchangeShiftApproval

interface ExchangeShiftApprovalView : BaseView{
    fun onSuccessGetExchangeShiftApproval(responExchangeShiftApproval: ResponExchangeShiftApproval)
    fun onErrorGetExchangeShiftApproval(msg: String)
}
