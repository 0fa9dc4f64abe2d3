package com.valrito.lite.direktori.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.direktori.model.ResponsePosition
import com.valrito.lite.direktori.model.ResponseUnit

/**
 * Unit and position lists load separately, each with its own success and error callback.
 */
interface FilterDirectoryView : BaseView {

    fun onSuccessUnit(responseUnit: ResponseUnit)
    fun onErrorUnit(msg : String)
    fun onSuccessPosition(responsePosition: ResponsePosition)
    fun onErrorPosition(msg : String)
}
