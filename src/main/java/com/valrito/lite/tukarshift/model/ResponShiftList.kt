/*
 * Gson model for a shift list reply: a DataShiftList payload, a message list and a nullable status
 * flag.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class ResponShiftList(
    @SerializedName("data")
    var dataShiftList: DataShiftList? = DataShiftList(),
    @SerializedName("messages")
    var messages: List<String>? = emptyList(),
    @SerializedName("status")
    var status: Boolean? = false
)
