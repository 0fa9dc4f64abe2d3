/*
 * Holds a title, description and date as strings, each left empty when its JSON key is missing.
 */
package com.valrito.lite.calender.model

import com.google.gson.annotations.SerializedName

data class EventCalender(
    @SerializedName("calender_title") var calender_title : String? = "",
    @SerializedName("calender_desc") var calender_desc : String? = "",
    @SerializedName("date") var date : String? = ""
)
