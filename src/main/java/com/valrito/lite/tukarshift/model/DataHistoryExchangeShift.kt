/*
 * Wraps one page of HistoryExchangeShift entries under JSON key "list", with totalPage giving the
 * page count.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class DataHistoryExchangeShift(
    @field:SerializedName("list")
    var historyExchangeShift: List<HistoryExchangeShift>? = emptyList(),
    @field:SerializedName("total_page")
    var totalPage: Int? = 0
)
