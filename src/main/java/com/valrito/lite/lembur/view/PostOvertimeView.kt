/*
 * Callbacks used by PostOvertimePresenter. The error message may be plain text or an HTML bullet
 * list.
 */
package com.valrito.lite.lembur.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface PostOvertimeView: BaseView {
    fun onSuccessPostOvertime(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorPostOvertime(msg: String)
}
