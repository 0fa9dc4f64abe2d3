/*
 * Callbacks for search, favorite and all-task loads, all delivering ResponseTaskModel and sharing
 * one onErrorTask callback for failures.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseTaskModel

interface MultiTaskView: BaseView {
    fun onSuccessSearchTask(responseTaskModel: ResponseTaskModel)
    fun onSuccessFavoriteTask(responseTaskModel: ResponseTaskModel)
    fun onSuccessAllTask(responseTaskModel: ResponseTaskModel)
    fun onErrorTask(msg: String)
}
