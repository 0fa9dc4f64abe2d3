/*
 * Screen contract receiving a content-category request's outcome: the parsed response on success,
 * or an error message.
 */
package com.valrito.lite.content.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.content.model.ResponseContentCategory

interface ContentCategoryView : BaseView {
    fun onSuccessContentCategory(responseContentCategory: ResponseContentCategory)
    fun onErrorContentCategory(msg: String)
}
