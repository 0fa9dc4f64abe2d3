/*
 * Wraps an edit reply for Gson; built without arguments, it holds empty data, no messages and a
 * false status.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class ResponEditExchangeShift(
    @SerializedName("data")
    var dataEditExchangeShift: DataEditExchangeShift? = DataEditExchangeShift(),
    @SerializedName("messages")
    var messages: List<String>? = emptyList(),
    @SerializedName("status")
    var status: Boolean? = false
)
