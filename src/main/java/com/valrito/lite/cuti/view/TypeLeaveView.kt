/*
 * Screen callbacks receiving either the leave type response or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponTypeLeave

interface TypeLeaveView : BaseView {
    fun onSuccessGetTypeLeave(responTypeLeave: ResponTypeLeave)
    fun onErrorGetTypeLeave(msg: String)
}
