/*
 * Declares the success and error outcomes of updating a notification, plus hooks to show and
 * dismiss a loading dialog around that request.
 */
package com.valrito.lite.notifikasi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface UpdateReadNotificationView : BaseView {
    fun onSuccessUpdateNotification(responWithoutSpecificDataClass : ResponWithoutSpecificDataClass)
    fun onErrorUpdateNotification(msg : String)
    fun showLoadingDialog()
    fun dismissLoadingDialog()
}
