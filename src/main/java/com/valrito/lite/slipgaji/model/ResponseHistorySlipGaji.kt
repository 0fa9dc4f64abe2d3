/*
 * Top-level JSON reply for payslip history: a status flag, message strings, and the data wrapper
 * that holds the entry list.
 */
package com.valrito.lite.slipgaji.model

import com.google.gson.annotations.SerializedName

data class ResponseHistorySlipGaji(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("data")
    var dataHistorySlipGaji: DataHistorySlipGaji? = DataHistorySlipGaji()
)
