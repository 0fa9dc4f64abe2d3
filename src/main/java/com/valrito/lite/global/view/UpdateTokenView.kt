/*
 * Declares the callbacks a screen receives after a token update request succeeds or fails.
 */
package com.valrito.lite.global.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponseUpdateToken

interface UpdateTokenView : BaseView {

    fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken)
    fun onErrorUpdate(msg: String)

}
