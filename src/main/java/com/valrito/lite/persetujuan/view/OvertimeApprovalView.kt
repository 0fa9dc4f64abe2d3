/*
 * Callbacks for the overtime approval screen, receiving the loaded ResponseOvertimeApproval or an
 * error message to show.
 */
package com.valrito.lite.persetujuan.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.persetujuan.model.ResponseOvertimeApproval

interface OvertimeApprovalView : BaseView{
    fun onSuccessGetOvertimeApproval(responseOvertimeApproval: ResponseOvertimeApproval)
    fun onErrorGetOvertimeApproval(msg: String)
}
