/*
 * Gson model that pairs a list of Month entries with a list of integer years, and both lists
 * default to empty.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class DataMonthYear(
    @SerializedName("month")
    var month: List<Month>? = listOf<Month>(),
    @SerializedName("year")
    var year: List<Int>? = listOf<Int>()
)
