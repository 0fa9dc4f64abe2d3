/*
 * Callbacks a calendar screen implements to receive either the fetched calendar response or an
 * error message.
 */
package com.valrito.lite.calender.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.calender.model.ResponseCalender

interface CalenderView : BaseView {
    fun onSuccessGetCalender(responseCalender : ResponseCalender)

    fun onErrorGetCalender(msg : String)
}
