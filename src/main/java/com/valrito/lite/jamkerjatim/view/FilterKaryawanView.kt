/*
 * Callbacks a screen implements to receive either a ResponFilterKaryawan result or an error
 * message.
 */
package com.valrito.lite.jamkerjatim.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.jamkerjatim.model.ResponFilterKaryawan

interface FilterKaryawanView : BaseView{
    fun onSuccessGetFilterKaryawan(responFilterKaryawan : ResponFilterKaryawan)
    fun onErrorGetFilterKaryawan(msg : String)
}
