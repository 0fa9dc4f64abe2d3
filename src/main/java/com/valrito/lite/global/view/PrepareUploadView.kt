/*
 * Declares callbacks for a prepare-upload request's result or error, plus hooks to show and
 * dismiss a loading dialog.
 */
package com.valrito.lite.global.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponPrepareUpload

interface PrepareUploadView : BaseView {

    fun onSuccessGetPrepareUpload(responPrepareUpload: ResponPrepareUpload)
    fun onErrorGetPrepareUpload(msg: String)

    fun showLoadingDialog()
    fun dismissLoadingDialog()

}
