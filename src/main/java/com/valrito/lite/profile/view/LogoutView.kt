/*
 * Callbacks a logout screen implements: a loading dialog, plus success with the response or an
 * error message.
 */
package com.valrito.lite.profile.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface LogoutView : BaseView {
    fun showLoadingDialog()
    fun dismissLoadingDialog()
    fun onSuccessLogout(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorLogout(msg : String)
}
