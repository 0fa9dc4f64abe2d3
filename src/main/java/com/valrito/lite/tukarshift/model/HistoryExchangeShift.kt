/*
 * Holds one entry of the shift-exchange history as Gson reads it.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson then keeps "" or
 * 0 for absent keys, while an explicit JSON null still stores null.
 */
data class HistoryExchangeShift(
    @SerializedName("exchange_date_shift_name")
    var exchangeDateShiftName: String? = "",
    @SerializedName("exchange_emp_name")
    var exchangeEmpName: String? = "",
    @SerializedName("exchange_id")
    var exchangeId: String? = "",
    @SerializedName("exchange_number")
    var exchangeNumber: String? = "",
    @SerializedName("exchange_request_date")
    var exchangeRequestDate: String? = "",
    @SerializedName("exchange_status")
    var exchangeStatus: Int? = 0
)
