/*
 * Callbacks through which a view receives a mock-app lookup result or an error message.
 */
package com.valrito.lite.presensi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.presensi.model.ResponseMockApp

interface GetMockAppView : BaseView {

    fun onSuccessGetMock(responseMockApp: ResponseMockApp)
    fun onErrorGetMock(msg: String)

}
