/*
 * Callbacks for a home screen, grouped per request (home data, birthdays, menu), each answered by
 * a typed response on success or a message on error.
 */
package com.valrito.lite.home.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseMenu

interface HomeView : BaseView {

    fun onSuccessHome(responHome: ResponHome)
    fun onErrorHome(msg: String)

    fun onSuccessBirthday(responseBirthday: ResponseBirthday)
    fun onErrorBirthday(msg: String)

    fun onSuccessMenu(responseMenu: ResponseMenu)
    fun onErrorMenu(msg: String)

}
