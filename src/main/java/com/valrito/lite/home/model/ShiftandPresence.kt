/*
 * Carries one shift date, shift name and presence in and out values, which Gson maps from matching
 * JSON keys; each value defaults to empty.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class ShiftandPresence (
    @SerializedName("shift_date") var shift_date : String? = "",
    @SerializedName("shift_name") var shift_name : String? = "",
    @SerializedName("presence_in") var presence_in : String? = "",
    @SerializedName("presence_out") var presence_out : String? = ""
) {

}
