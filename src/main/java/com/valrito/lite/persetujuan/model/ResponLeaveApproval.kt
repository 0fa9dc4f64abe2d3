/*
 * Gson fills the leave-approval reply's data, messages and status from matching keys; every field
 * has a default.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

data class ResponLeaveApproval(
    @SerializedName("data")
    var dataLeaveApproval: DataLeaveApproval? = DataLeaveApproval(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
