/*
 * Callbacks telling a view whether a mock-app post succeeded, with a generic response, or failed.
 */
package com.valrito.lite.presensi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface PostMockAppView: BaseView {

    fun onSuccessPostMock(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorPostMock(msg:String)

}
