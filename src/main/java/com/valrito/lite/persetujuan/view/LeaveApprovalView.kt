/*
 * Callbacks for the leave approval screen: a loaded ResponLeaveApproval on success, or a message
 * string on failure.
 */
package com.valrito.lite.persetujuan.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.persetujuan.model.ResponLeaveApproval

interface LeaveApprovalView : BaseView{
    fun onSuccessGetLeaveApproval(responLeaveApproval: ResponLeaveApproval)
    fun onErrorGetLeaveApproval(msg: String)
}
