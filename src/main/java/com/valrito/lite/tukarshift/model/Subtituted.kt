/*
 * Carries the employee, unit, photo, date and shift times of a substitution record, each read by
 * Gson from the snake_case JSON key on its property.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * All seven properties are nullable strings that default to empty, so callers still need a null
 * check when the JSON sends an explicit null.
 */
data class Subtituted (
    @SerializedName("emp_name") var empName: String? = "",
    @SerializedName("emp_unit") var empUnit: String? = "",
    @SerializedName("photo") var photo: String? = "",
    @SerializedName("shift_date") var shiftDate: String? = "",
    @SerializedName("shift_name") var shiftName: String? = "",
    @SerializedName("shift_start") var shiftStart: String? = "",
    @SerializedName("shift_end") var shiftEnd: String? = ""
)
