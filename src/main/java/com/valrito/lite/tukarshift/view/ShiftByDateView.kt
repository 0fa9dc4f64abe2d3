/*
 * Callbacks for shifts on a given date: the parsed response, or a display message on failure.
 */
package com.valrito.lite.tukarshift.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.tukarshift.model.ResponShiftByDate

interface ShiftByDateView : BaseView{
    fun onSuccessGetShiftByDate(responShiftByDate: ResponShiftByDate)
    fun onErrorGetShiftByDate(msg:String)
}
