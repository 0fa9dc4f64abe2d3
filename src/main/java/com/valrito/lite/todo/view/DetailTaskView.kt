/*
 * Callbacks delivering a task's detail response, or an error message when loading it fails.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseDetailTask

interface DetailTaskView: BaseView{
    fun onSuccessDetailTask(responseDetailTask: ResponseDetailTask)
    fun onErrorTask(msg: String)
}
