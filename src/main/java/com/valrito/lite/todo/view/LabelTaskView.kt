/*
 * Callbacks for creating a label and for fetching all labels; both actions report failures through
 * the single onErrorTask callback.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseCreateLabel
import com.valrito.lite.todo.model.ResponseLabel

interface LabelTaskView: BaseView{
    fun onSuccessCreateLabelTask(responseCreateLabel: ResponseCreateLabel)
    fun onErrorTask(msg: String)

    fun onSuccessGetAllLabelTask(responseLabel: ResponseLabel)
}
