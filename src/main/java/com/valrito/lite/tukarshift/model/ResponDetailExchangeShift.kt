/*
 * Holds a Gson-mapped reply whose "data", "messages" and "status" JSON keys fill a detail object,
 * a message list and a flag.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class ResponDetailExchangeShift(
    @SerializedName("data")
    var dataDetailExchangeShift: DataDetailExchangeShift? = DataDetailExchangeShift(),
    @SerializedName("messages")
    var messages: List<String>? = emptyList(),
    @SerializedName("status")
    var status: Boolean? = false
)
