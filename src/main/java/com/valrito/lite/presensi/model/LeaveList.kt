/*
 * Describes one leave type with its count and its icon and colors, all read by Gson as strings.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class LeaveList(
    @SerializedName("leave_name") var leaveName: String? = "",
    @SerializedName("icon") var icon: String? = "",
    @SerializedName("text_color") var textColor: String? = "",
    @SerializedName("bg_color") var bgColor: String? = "",
    @SerializedName("num_of_leave") var numOfLeave: Int? = 0,
)
