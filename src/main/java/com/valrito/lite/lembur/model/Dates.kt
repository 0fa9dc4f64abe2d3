/*
 * Holds one requested overtime day, read by Gson from JSON: its date, start and end times, integer
 * status and reason.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

data class Dates(
    @SerializedName("date")
    var date: String? = "",
    @SerializedName("time_start")
    var timeStart: String? = "",
    @SerializedName("time_end")
    var timeEnd: String? = "",
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("reason")
    var reason: String? = "",
)
