/*
 * Holds one page of overtime history entries plus the total page count.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

data class DataHistoryOvertime(
    @SerializedName("total_page")
    var totalPage: Int? = 0,
    @SerializedName("list")
    var historyOvertime: List<HistoryOvertime>? = listOf()
)
