/*
 * Wraps the JSON "list" array of payslip history entries, which may be null.
 */
package com.valrito.lite.slipgaji.model

import com.google.gson.annotations.SerializedName

data class DataHistorySlipGaji(
    @SerializedName("list")
    var historySlipGaji: List<HistorySlipGaji>? = listOf()
)
