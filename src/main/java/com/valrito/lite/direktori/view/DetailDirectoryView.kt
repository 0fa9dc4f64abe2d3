package com.valrito.lite.direktori.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.direktori.model.ResponseDirectoryDetail

/**
 * Callbacks for loading one directory entry, split into success and error.
 */
interface DetailDirectoryView : BaseView {

    fun onSuccessDirectory(responseDirectoryDetail: ResponseDirectoryDetail)
    fun onErrorDirectory(msg : String)
}
