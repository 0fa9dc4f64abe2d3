/*
 * Gson model for one dated entry with start and end times as strings and an integer status.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class Dates(
    @SerializedName("date")
    var date: String? = "",

    @SerializedName("time_start")
    var timeStart: String? = "",

    @SerializedName("time_end")
    var timeEnd: String? = "",

    @SerializedName("status")
    var status: Int? = 0
)
