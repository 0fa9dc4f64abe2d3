/*
 * Holds the requesting employee's name, unit, photo and reason along with the requested shift,
 * read by Gson from snake_case JSON keys.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * Shift date, start and end stay raw strings, so their format is not checked when the JSON is
 * read.
 */
data class Requestor(
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("emp_unit")
    var empUnit: String? = "",
    @SerializedName("photo")
    var photo: String? = "",
    @SerializedName("reason")
    var reason: String? = "",
    @SerializedName("shift_date")
    var shiftDate: String? = "",
    @SerializedName("shift_name")
    var shiftName: String? = "",
    @SerializedName("shift_start")
    var shiftStart: String? = "",
    @SerializedName("shift_end")
    var shiftEnd: String? = ""
)
