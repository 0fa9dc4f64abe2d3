/*
 * Callbacks for creating and editing a checklist, each with a success method that receives its
 * response and an error method that receives a message.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseCreateChecklist
import com.valrito.lite.todo.model.ResponseUpdateChecklist

interface ChecklistTaskView: BaseView{
    fun onSuccessCreateCheckList(responseCreateChecklist: ResponseCreateChecklist)
    fun onErrorCreateCheckList(msg: String)

    fun onSuccessEditCheckList(responseUpdateChecklist: ResponseUpdateChecklist)
    fun onErrorEditCheckList(msg: String)
}
