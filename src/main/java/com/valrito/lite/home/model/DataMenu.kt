/*
 * Describes one menu entry, read from JSON by Gson.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

/**
 * menuLocal has no annotation, so Gson matches it by its own name.
 */
data class DataMenu(
    @SerializedName("menu_id")
    var menuId: Int? = 0,
    @SerializedName("menu_name")
    var menuName: String? = "",
    @SerializedName("menu_image")
    var menuImage: String? = "",
    var menuLocal: Int? = 0
)
