/*
 * Response envelope for Gson: the status flag, a list of messages, and a DataEditLeave read from
 * the key data.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class ResponEditLeave(
    @SerializedName("data")
    var dataEditLeave: DataEditLeave? = DataEditLeave(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
