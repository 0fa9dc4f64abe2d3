/*
 * Gson-mapped leave response holding a status flag, a message list and a DataLeave payload.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class ResponseLeave(
    @SerializedName("status")
    var status: Boolean? = false,

    @SerializedName("messages")
    var messages: List<String>? = emptyList(),

    @SerializedName("data")
    var data: DataLeave? = DataLeave()
)
