/*
 * Wraps a Gson-parsed response: a status flag, a list of messages, and a DataDetailLeave payload
 * under the JSON key data.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class ResponDetailLeave(
    @SerializedName("data")
    var dataDetailLeave: DataDetailLeave? = DataDetailLeave(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
