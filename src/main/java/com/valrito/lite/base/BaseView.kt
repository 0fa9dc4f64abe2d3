/*
 * Loading and authorization callbacks that every screen view must provide.
 */
package com.valrito.lite.base

interface BaseView {
    fun showLoading()
    fun dismissLoading()
    fun onUnAuthorize()
}
