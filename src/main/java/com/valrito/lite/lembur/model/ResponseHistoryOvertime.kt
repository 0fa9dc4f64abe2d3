/*
 * Wraps a reply that Gson parses into a status flag, a list of messages and a nested
 * DataHistoryOvertime payload.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

/**
 * Each construction evaluates the default fresh, so two responses never share one
 * DataHistoryOvertime through their defaults.
 */
data class ResponseHistoryOvertime(

    @SerializedName("status")
    var status: Boolean? = false,

    @SerializedName("messages")
    var messages: List<String>? = emptyList(),

    @SerializedName("data")
    var dataHistoryOvertime: DataHistoryOvertime? = DataHistoryOvertime()
)
