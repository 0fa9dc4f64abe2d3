/*
 * Callbacks a screen implements to receive either a ResponJamKerja result or an error message.
 */
package com.valrito.lite.jamkerjatim.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.jamkerjatim.model.ResponJamKerja

interface JamKerjaTimView : BaseView{
    fun onSuccessGetJamKerjaTim(responJamKerja : ResponJamKerja)
    fun onErrorGetJamKerjaTim(msg : String)
}
