/*
 * Declares the two outcomes of fetching notifications: a ResponNotification on success, or an
 * error message.
 */
package com.valrito.lite.notifikasi.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.notifikasi.model.ResponNotification

interface NotificationView : BaseView {
    fun onSuccessGetNotification(responNotification: ResponNotification)
    fun onErrorGetNotification(msg : String)
}
