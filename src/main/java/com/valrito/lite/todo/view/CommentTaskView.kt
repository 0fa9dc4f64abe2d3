/*
 * Callbacks reporting a created comment's response, or an error message when creating the comment
 * fails.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseCreateComment

interface CommentTaskView: BaseView {
    fun onSuccessCreateComment(responseCreateComment: ResponseCreateComment)
    fun onErrorCreateComment(msg: String)
}
