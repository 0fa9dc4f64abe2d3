package com.valrito.lite.direktori.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.direktori.model.ResponseDirectory

/**
 * Callbacks for loading the directory list, split into success and error.
 */
interface DirectoryView : BaseView {

    fun onSuccessDirectory(responseDirectory: ResponseDirectory)
    fun onErrorDirectory(msg : String)
}
