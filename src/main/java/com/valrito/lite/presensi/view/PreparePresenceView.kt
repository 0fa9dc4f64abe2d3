/*
 * Callbacks delivering the presence preparation response to a view, or a message when that request
 * fails.
 */
package com.valrito.lite.presensi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.presensi.model.ResponPreparePresence

interface PreparePresenceView : BaseView {

    fun onSuccessGetPreparePresence(responPreparePresence: ResponPreparePresence)
    fun onErrorGetPreparePresence(msg: String)

}
