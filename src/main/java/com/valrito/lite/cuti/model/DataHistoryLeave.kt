/*
 * Holds one page of leave history parsed by Gson, plus the page count.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class DataHistoryLeave(

    @SerializedName("list")
    var historyLeave: List<HistoryLeave>? = emptyList(),

    @SerializedName("total_page")
    var totalPage: Int? = 0,
)
