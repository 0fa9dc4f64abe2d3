/*
 * Callbacks delivering the response from finishing a task, or an error message.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseFinishTask

interface FinishTaskView: BaseView {
    fun onSuccessFinishTask(responseFinishTask: ResponseFinishTask)
    fun onErrorTask(msg: String)
}
