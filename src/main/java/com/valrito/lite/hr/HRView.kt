/*
 * Callbacks through which a presenter delivers a menu or an error message to a view.
 */
package com.valrito.lite.hr

import com.valrito.lite.base.BaseView
import com.valrito.lite.home.model.ResponseMenu

interface HRView : BaseView {
    fun onSuccessMenu(responseMenu: ResponseMenu)
    fun onErrorMenu(msg: String)
}
