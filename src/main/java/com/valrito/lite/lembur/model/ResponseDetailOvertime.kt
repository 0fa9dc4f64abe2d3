/*
 * Wraps a reply that Gson parses into a status flag, a list of messages and a nested
 * DataDetailOvertime payload.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep these defaults, and an explicit null in the JSON still overrides
 * them.
 */
data class ResponseDetailOvertime (
    @SerializedName("status")
    var status : Boolean? = false,

    @SerializedName("messages")
    var messages : List<String>? = emptyList(),

    @SerializedName("data")
    var dataDetailOvertime : DataDetailOvertime? = DataDetailOvertime()
)
