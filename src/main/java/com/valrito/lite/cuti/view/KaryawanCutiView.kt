/*
 * Screen callbacks receiving either a ResponseLeave result or an error message.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponseLeave

interface KaryawanCutiView : BaseView {
    fun onSuccessLeave(responseLeave: ResponseLeave)
    fun onErrorLeave(msg: String)
}
