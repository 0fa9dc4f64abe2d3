/*
 * Holds one overtime history row mapped by Gson from JSON; unlike DataDetailOvertime, it also
 * carries overtime_id and a single date field.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

data class HistoryOvertime(
    @SerializedName("overtime_id")
    var overtimeId: String? = "",
    @SerializedName("overtime_number")
    var overtimeNumber: String? = "",
    @SerializedName("overtime_date_request")
    var overtimeDateRequest: String? = "",
    @SerializedName("overtime_status")
    var overtimeStatus: Int? = 0,
    @SerializedName("date")
    var date: String? = "",
)
