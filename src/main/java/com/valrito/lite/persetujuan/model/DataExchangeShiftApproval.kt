/*
 * Gson target for one page of shift-exchange requests and the total page count.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

data class DataExchangeShiftApproval(
 @SerializedName("exchange_shift_approval")
 var exchangeShiftApproval: List<ExchangeShiftApproval>? = emptyList(),
 @SerializedName("total_page")
 var totalPage: Int? = 0
)
