/*
 * Overtime-approval reply with the same three fields as the other replies; Gson maps status,
 * messages and data by JSON key.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

data class ResponseOvertimeApproval(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var dataOvertimeApproval: DataOvertimeApproval? = DataOvertimeApproval()
)
