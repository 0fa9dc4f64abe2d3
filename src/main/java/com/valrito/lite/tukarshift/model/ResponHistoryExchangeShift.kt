/*
 * Maps the "data", "messages" and "status" JSON keys of a history reply; each field is nullable
 * despite its non-null default.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class ResponHistoryExchangeShift(
    @SerializedName("data")
    var dataHistoryExchangeShift: DataHistoryExchangeShift? = DataHistoryExchangeShift(),
    @SerializedName("messages")
    var messages: List<String>? = emptyList(),
    @SerializedName("status")
    var status: Boolean? = false
)
