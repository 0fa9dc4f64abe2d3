/*
 * Plain home menu entry without Gson keys; menuStatus defaults to 1.
 */
package com.valrito.lite.home.model

data class MenuHomeModel(
    var menuIcon: String = "",
    var menuTitle: String = "",
    var menuStatus: Int = 1,
)
