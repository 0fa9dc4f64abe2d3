/*
 * Screen callbacks receiving either the leave history response or an error message string.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponHistoryLeave

interface HistoryLeaveView : BaseView {
    fun onSuccessGetHistoryLeave(responHistoryLeave: ResponHistoryLeave)
    fun onErrorGetHistoryLeave(msg: String)
}
