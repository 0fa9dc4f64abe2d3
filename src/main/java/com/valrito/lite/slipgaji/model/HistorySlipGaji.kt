/*
 * One payslip history entry parsed from JSON; its name and period fill each adapter row.
 */
package com.valrito.lite.slipgaji.model

import com.google.gson.annotations.SerializedName

data class HistorySlipGaji(
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("period")
    var period: String? = "",
    @SerializedName("month")
    var month: Int? = 0
)
