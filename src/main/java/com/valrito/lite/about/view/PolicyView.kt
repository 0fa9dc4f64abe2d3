/*
 * Callbacks a view implements to receive a policy response, or an error message through
 * onErrorContent.
 */
package com.valrito.lite.about.view

import com.valrito.lite.about.model.ResponseGetPolicy
import com.valrito.lite.base.BaseView

interface PolicyView : BaseView {
    fun onSuccessGetPolicy(responseGetPolicy: ResponseGetPolicy)

    fun onErrorContent(msg: String)
}
