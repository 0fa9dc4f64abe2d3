/*
 * Gson maps the exchange-shift approval reply's data, messages and status keys; all fields have
 * defaults, so a no-argument constructor exists.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

data class ResponExchangeShiftApproval(
    @SerializedName("data")
    var dataExchangeShiftApproval: DataExchangeShiftApproval? = DataExchangeShiftApproval(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
