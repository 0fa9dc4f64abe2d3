/*
 * Callbacks a view implements to receive the new-device request's generic response, or an error
 * message on failure.
 */
package com.valrito.lite.login.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface RequestNewDeviceView: BaseView {
    fun onSuccessRequestNewDevice(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorRequestNewDevice(msg: String)
}
