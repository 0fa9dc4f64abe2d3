/*
 * Callbacks through which adding a new member reports its response or an error message.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseAddMember

interface AddMemberView: BaseView{
    fun onSuccessAddNewMember(responseAddMember: ResponseAddMember)
    fun onErrorAddNewMember(msg: String)
}
