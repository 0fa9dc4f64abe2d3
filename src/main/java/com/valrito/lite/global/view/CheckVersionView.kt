/*
 * Declares the callbacks a screen receives when an app version check succeeds or fails.
 */
package com.valrito.lite.global.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponCheckVersion

interface CheckVersionView : BaseView {
    fun onSuccessCheckVersion(responCheckVersion: ResponCheckVersion)
    fun onErrorCheckVersion(msg: String)
}
