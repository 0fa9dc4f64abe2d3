/*
 * Screen callbacks receiving either the leave quota response or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponQuotaLeave

interface QuotaLeaveView : BaseView {
    fun onSuccessGetQuotaLeave(responQuotaLeave: ResponQuotaLeave)
    fun onErrorGetQuotaLeave(msg: String)
}
