/*
 * Result callbacks for submitting an exchange shift approval: the generic response on success, or
 * a message otherwise.
 */
package com.valrito.lite.persetujuan.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface SubmitApprovalExchangeShiftView : BaseView{
    fun onSuccessApprovalExchangeShift(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorApprovalExchangeShift(msg: String)
}
