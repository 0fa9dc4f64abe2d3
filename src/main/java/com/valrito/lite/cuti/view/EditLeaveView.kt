/*
 * Screen callbacks receiving either the edit-leave response or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponEditLeave

interface EditLeaveView : BaseView {
    fun onSuccessGetEditLeave(responEditLeave: ResponEditLeave)
    fun onErrorGetEditLeave(msg: String)
}
