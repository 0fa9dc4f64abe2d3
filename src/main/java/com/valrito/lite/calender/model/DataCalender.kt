/*
 * Pairs one Calender with total and last_page counts; when its key is absent, calender defaults to
 * an empty Calender.
 */
package com.valrito.lite.calender.model

import com.google.gson.annotations.SerializedName

data class DataCalender(
    @SerializedName("total") var total : Int? = 0,
    @SerializedName("last_page") var last_page : Int? = 0,
    @SerializedName("calender") var calender: Calender? = Calender()
)
