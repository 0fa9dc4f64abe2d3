/*
 * Wraps a Gson-parsed response holding a status flag, a list of messages, and a DataHistoryLeave
 * payload under data.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class ResponHistoryLeave(
    @SerializedName("data")
    var dataHistoryLeave: DataHistoryLeave? = DataHistoryLeave(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
