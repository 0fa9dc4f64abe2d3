/*
 * Holds one employee's shift record, which Gson reads from JSON through the snake_case key named
 * on each property.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * isSelect has no key annotation, so Gson maps it by its own name; each property is nullable, so
 * null JSON values are kept.
 */
data class ShiftList (
    @SerializedName("emp_id") var empId: Int? = 0,
    @SerializedName("emp_name") var empName: String? = "",
    @SerializedName("shift_end") var shiftEnd: String? = "",
    @SerializedName("shift_id") var shiftId: Int? = 0,
    @SerializedName("shift_name") var shiftName: String? = "",
    @SerializedName("shift_start") var shiftStart: String? = "",
    var isSelect: Boolean? = false
)
