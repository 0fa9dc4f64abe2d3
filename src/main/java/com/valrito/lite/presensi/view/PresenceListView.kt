/*
 * Callbacks giving a view the fetched presence list, or an error message when fetching fails.
 */
package com.valrito.lite.presensi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.presensi.model.ResponPresenceList

interface PresenceListView : BaseView {

    fun onSuccessGetPresenceList(responPresenceList: ResponPresenceList)
    fun onErrorGetPresenceList(msg: String)

}
