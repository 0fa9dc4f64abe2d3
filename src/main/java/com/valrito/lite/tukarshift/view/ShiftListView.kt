/*
 * ShiftListPresenter's targets: the parsed list, or a joined message; loading and 401 handling
 * come from BaseView.
 */
package com.valrito.lite.tukarshift.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.tukarshift.model.ResponShiftList

interface ShiftListView : BaseView{
    fun onSuccessGetShiftList(responShiftList: ResponShiftList)
    fun onErrorGetShiftList(msg:String)
}
