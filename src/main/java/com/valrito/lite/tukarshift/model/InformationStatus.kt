/*
 * Holds one status entry of an exchange, as Gson reads it.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * Here exchange_status is read as a String, unlike the Int in the history entry.
 */
data class InformationStatus(
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("exchange_status")
    var exchangeStatus: String? = "",
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("status_datetime")
    var statusDatetime: String? = ""
)
