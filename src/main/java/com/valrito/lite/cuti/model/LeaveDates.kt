/*
 * Holds a date with start and end times, parsed by Gson from the keys date, time_start and
 * time_end.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class LeaveDates(
    @SerializedName("date")
    var date: String? = "",
    @SerializedName("time_start")
    var timeStart: String? = "",
    @SerializedName("time_end")
    var timeEnd: String? = ""
)
