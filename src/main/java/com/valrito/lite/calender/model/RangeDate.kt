/*
 * Holds one calendar entry as parsed by Gson, with each property bound to its same-named JSON key;
 * start and end each come as datetime text, Long timestamp and string.
 */
package com.valrito.lite.calender.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson can use it,
 * so keys missing from the JSON stay 0, 0L or empty, while an explicit JSON null sets null.
 */
data class RangeDate(
    @SerializedName(value = "calender_emp_id")
    var calender_emp_id: Int? = 0,
    @SerializedName(value = "calender_id")
    var calender_id : Int ? = 0,
    @SerializedName(value = "emp_name")
    var emp_name : String ? = "",
    @SerializedName(value = "created_by")
    var created_by : String ? = "",
    @SerializedName(value = "type")
    var type : String ? = "",
    @SerializedName(value = "data_id")
    var data_id : String ? = "",
    @SerializedName(value = "date")
    var date: String? = "",
    @SerializedName(value = "calender_start_datetime")
    var calender_start_datetime: String? = "",
    @SerializedName(value = "calender_end_datetime")
    var calender_end_datetime: String? = "",
    @SerializedName(value = "calender_start_timestamp")
    var calender_start_timestamp: Long? = 0L,
    @SerializedName(value = "calender_end_timestamp")
    var calender_end_timestamp: Long? = 0L,
    @SerializedName(value = "calender_start_string")
    var calender_start_string: String? = "",
    @SerializedName(value = "calender_end_string")
    var calender_end_string: String? = "",
    @SerializedName(value = "calender_title")
    var calender_title: String? = "",
    @SerializedName(value = "calender_desc")
    var calender_desc: String? = "",
    @SerializedName(value = "calender_file")
    var calender_file: String? = "",
    @SerializedName(value = "calender_status")
    var calender_status: Int? = 0
)
