/*
 * Result callbacks for submitting a leave approval, receiving the generic response or an error
 * message.
 */
package com.valrito.lite.persetujuan.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface SubmitApprovalLeaveView : BaseView{
    fun onSuccessApprovalLeave(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorApprovalLeave(msg: String)
}
