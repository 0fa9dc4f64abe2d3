/*
 * Screen contract receiving a content-detail request's outcome: the parsed response on success, or
 * an error message.
 */
package com.valrito.lite.content.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.content.model.ResponseContentDetail

interface ContentDetailView : BaseView {
    fun onSuccessContentDetail(responseContentDetail: ResponseContentDetail)
    fun onErrorContentDetail(msg: String)
}
