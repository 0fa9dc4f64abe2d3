/*
 * Gson-mapped record of fulfilled and unfulfilled percentages plus a leave list; all fields are
 * nullable, defaulting to 0 or empty.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class Statistic(
    @field:SerializedName("percent_fulfill")
    var percentFulfill: Int? = 0,

    @field:SerializedName("percent_unfulfill")
    var percentUnfulfill: Int? = 0,

    @field:SerializedName("leave_list")
    var leaveList: List<LeaveList>? = emptyList(),
)
