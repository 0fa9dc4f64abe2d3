/*
 * Result callbacks that UploadFilePresenter calls after an upload: the parsed response, or a
 * message.
 */
package com.valrito.lite.profile.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.profile.model.ResponseUploadFile

interface UploadFileView : BaseView {
    fun onSuccessUploadFile(responseUploadFile: ResponseUploadFile)
    fun onErrorUploadFile(msg : String)
}
