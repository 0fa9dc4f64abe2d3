/*
 * Gson envelope whose data key maps to DataMonthYear, alongside a list of message strings and a
 * status flag defaulting to false.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResponMonthYear(
    @SerializedName("data")
    var dataMonthYear: DataMonthYear? = DataMonthYear(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
