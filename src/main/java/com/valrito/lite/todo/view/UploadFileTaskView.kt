/*
 * Callbacks reporting an uploaded task file's response, or an error message when the upload fails.
 */
package com.valrito.lite.todo.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.todo.model.ResponseUploadFileTask

interface UploadFileTaskView: BaseView {
    fun onSuccessUploadFileTask(responseUploadFileTask: ResponseUploadFileTask)
    fun onErrorUploadFileTask(msg: String)
}
