/*
 * Receives the overtime-history outcome: the parsed ResponseHistoryOvertime, or a message string
 * on failure.
 */
package com.valrito.lite.lembur.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.lembur.model.ResponseHistoryOvertime

interface HistoryOvertimeView: BaseView {
    fun onSuccessGetHistoryOvertime(responseHistoryOvertime: ResponseHistoryOvertime)
    fun onErrorGetHistoryOvertime(msg: String)
}
