/*
 * Wraps the app_list JSON array as AppList entries, empty by default.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class DataMockApp(
    @SerializedName("app_list") var appList: List<AppList>? = emptyList(),
)
