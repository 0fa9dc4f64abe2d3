/*
 * Holds one calendar entry decoded by Gson, each JSON key mapped to a same-named property; start
 * and end times come in three forms, all kept as unparsed strings.
 */
package com.valrito.lite.calender.model

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, Kotlin emits a no-argument constructor, so missing JSON keys
 * keep their 0, "" or empty-list default, while an explicit JSON null still yields null.
 */
data class Calender (
    @SerializedName("total") var total : Int? = 0,

    @SerializedName("calender_id") var calender_id : Int? = 0,
    @SerializedName("calender_emp_id") var calender_emp_id : Int? = 0,
    @SerializedName("calender_type") var calender_type: String? = "",
    @SerializedName("calender_start_datetime") var calender_start_datetime: String? = "",
    @SerializedName("calender_end_datetime") var calender_end_datetime: String? = "",
    @SerializedName("calender_start_timestamp") var calender_start_timestamp: String? = "",
    @SerializedName("calender_end_timestamp") var calender_end_timestamp: String? = "",
    @SerializedName("calender_start_string") var calender_start_string: String? = "",
    @SerializedName("calender_end_string") var calender_end_string: String? = "",
    @SerializedName("calender_title") var calender_title: String? = "",
    @SerializedName("calender_desc") var calender_desc: String? = "",
    @SerializedName("calender_file") var calender_file: String? = "",
    @SerializedName("calender_status") var calender_status: Int? = 0,

    @SerializedName("range_date") var range_date: List<RangeDate>? = emptyList()

)
