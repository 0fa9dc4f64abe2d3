/*
 * Callbacks delivering a task list response, or an error message on failure.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseTaskModel

interface TaskView: BaseView {
    fun onSuccessTask(responseTaskModel: ResponseTaskModel)
    fun onErrorTask(msg: String)
}
