/*
 * Callbacks delivering a group response, or an error message on failure.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponseGroup

interface GroupView: BaseView {
    fun onSuccessGroup(responseGroup: ResponseGroup)
    fun onErrorGroup(msg: String)
}
