/*
 * Screen contract receiving a content request's outcome: parsed response, or an error message.
 */
package com.valrito.lite.content.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.content.model.ResponseContent

interface ContentView : BaseView {
    fun onSuccessContent(responseContent: ResponseContent)
    fun onErrorContent(msg: String)
}
