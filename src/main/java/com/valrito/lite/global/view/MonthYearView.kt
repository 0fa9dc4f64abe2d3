/*
 * Declares the callbacks a screen receives with a month and year response, or an error message.
 */
package com.valrito.lite.global.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponMonthYear

interface MonthYearView : BaseView {

    fun onSuccessGetMonthYear(responMonthYear: ResponMonthYear)
    fun onErrorGetMonthYear(msg: String)

}
