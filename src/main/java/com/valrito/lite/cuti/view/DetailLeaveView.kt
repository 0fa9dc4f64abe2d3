/*
 * Screen callbacks receiving either the leave detail response or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponDetailLeave

interface DetailLeaveView : BaseView {
    fun onSuccessDetailLeave(responDetailLeave: ResponDetailLeave)
    fun onErrorDetailLeave(msg: String)
}
