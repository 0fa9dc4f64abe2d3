/*
 * Holds one shift parsed by Gson from snake_case JSON keys; start and end times stay unparsed
 * strings.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class DataShiftByDate(
    @SerializedName("shift_end")
    var shiftEnd: String? = "",
    @SerializedName("shift_id")
    var shiftId: Int? = 0,
    @SerializedName("shift_name")
    var shiftName: String? = "",
    @SerializedName("shift_start")
    var shiftStart: String? = ""
)
