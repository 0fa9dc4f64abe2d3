/*
 * Screen callbacks receiving a ResponseLeave result or an error message, matching
 * KaryawanCutiView.
 */
package com.valrito.lite.cuti.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.cuti.model.ResponseLeave

interface MyCutiView : BaseView {
    fun onSuccessLeave(responseLeave: ResponseLeave)
    fun onErrorLeave(msg: String)
}
