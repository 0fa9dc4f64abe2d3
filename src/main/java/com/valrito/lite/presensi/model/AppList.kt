/*
 * Holds one app entry that Gson fills from the app_name, package_name and is_white_list JSON keys.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class AppList(
    @SerializedName("app_name") var appName: String? = "",
    @SerializedName("package_name") var packageName: String? = "",
    @SerializedName("is_white_list") var isWhiteList: Boolean? = false,
)
