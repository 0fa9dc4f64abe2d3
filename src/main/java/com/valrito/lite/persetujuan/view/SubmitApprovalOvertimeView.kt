/*
 * Callbacks driven by SubmitApprovalOvertimePresenter: success with the generic response, or a
 * message that may hold HTML bullet markup.
 */
package com.valrito.lite.persetujuan.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface SubmitApprovalOvertimeView : BaseView{
    fun onSuccessApprovalOvertime(responseWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorApprovalOvertime(msg: String)
}
