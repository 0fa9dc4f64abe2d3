/*
 * Gson envelope pairing a status flag and a message list with a DataTypeLeave payload read from
 * data.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class ResponTypeLeave(
    @SerializedName("data")
    var dataTypeLeave: DataTypeLeave? = DataTypeLeave(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
