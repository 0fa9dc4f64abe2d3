/*
 * Callbacks a profile-update screen implements: show or dismiss a loading dialog, then success
 * with the response or an error text.
 */
package com.valrito.lite.profile.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface UpdateProfileView : BaseView {
    fun showLoadingDialog()
    fun dismissLoadingDialog()
    fun onSuccessUpdateProfile(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorUpdateProfile(msg : String)
}
