/*
 * Screen callbacks receiving either the generic response to a posted leave or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface PostLeaveView : BaseView {
    fun onSuccessPostLeave(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorPostLeave(msg: String)
}
