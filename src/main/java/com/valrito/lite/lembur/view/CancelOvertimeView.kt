/*
 * Receives the cancel-overtime outcome: the ResponWithoutSpecificDataClass on success, or a
 * message string on failure.
 */
package com.valrito.lite.lembur.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface CancelOvertimeView: BaseView {
    fun onSuccessCancelOvertime(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorCancelOvertime(msg: String)
}
