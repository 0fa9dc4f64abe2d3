/*
 * Presence submission callbacks for a view: success delivers a generic response, failure only a
 * message.
 */
package com.valrito.lite.presensi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface PostPresenceView : BaseView {

    fun onSuccessPostPresence(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorPostPresence(msg: String)

}
