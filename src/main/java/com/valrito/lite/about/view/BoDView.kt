/*
 * Callbacks a view implements to receive a directory response or an error message.
 */
package com.valrito.lite.about.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.direktori.model.ResponseDirectory

interface BoDView : BaseView {
    fun onSuccessDirectory(responseDirectory: ResponseDirectory)

    fun onErrorDirectory(msg: String)
}
