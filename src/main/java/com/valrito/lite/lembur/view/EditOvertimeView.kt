/*
 * Receives the edit-overtime lookup outcome: the parsed ResponseEditOvertime, or a message string
 * on failure.
 */
package com.valrito.lite.lembur.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.lembur.presenter.ResponseEditOvertime

interface EditOvertimeView: BaseView {
    fun onSuccessGetEditOvertime(responseEditOvertime: ResponseEditOvertime)
    fun onErrorGetEditOvertime(msg: String)
}
