/*
 * Receives the overtime-detail outcome: the parsed ResponseDetailOvertime, or a message string on
 * failure.
 */
package com.valrito.lite.lembur.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.lembur.model.ResponseDetailOvertime

interface DetailOvertimeView: BaseView {
    fun onSuccessDetailOvertime(responseDetailOvertime: ResponseDetailOvertime)
    fun onErrorDetailOvertime(msg: String)
}
