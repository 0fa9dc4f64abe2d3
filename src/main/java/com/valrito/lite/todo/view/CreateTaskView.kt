/*
 * Callbacks for the create and edit task actions, each pairing a success method that receives its
 * response with an error method that receives a message.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseCreateTask
import com.valrito.lite.todo.model.ResponseEditTask

interface CreateTaskView : BaseView {

    fun onSuccessCreate(responseCreateTask: ResponseCreateTask)
    fun onErrorCreate(msg: String)

    fun onSuccessEdit(responseEditTask: ResponseEditTask)
    fun onErrorEdit(msg: String)

}
