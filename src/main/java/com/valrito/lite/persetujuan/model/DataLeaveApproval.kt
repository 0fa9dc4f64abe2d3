/*
 * Gson target for one page of leave requests, read from the "list" key, with the total page count.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

data class DataLeaveApproval(
 @SerializedName("list")
 var leaveApproval: List<LeaveApproval>? = emptyList(),
 @SerializedName("total_page")
 var totalPage: Int? = 0
)
