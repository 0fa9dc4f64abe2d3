/*
 * Callbacks for the history request: success passes the parsed response, error passes a message
 * string.
 */
package com.valrito.lite.slipgaji.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.slipgaji.model.ResponseHistorySlipGaji

interface HistorySlipGajiView : BaseView {

    fun onSuccessGetHistorySlipGaji(responseHistorySlipGaji: ResponseHistorySlipGaji)
    fun onErrorGetHistorySlipGaji(msg: String)

}
