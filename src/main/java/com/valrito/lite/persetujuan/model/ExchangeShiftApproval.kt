/*
 * One shift-exchange request as read from JSON, with each field a nullable string.
 */
package com.valrito.lite.persetujuan.model

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep the empty-string defaults.
 */
data class ExchangeShiftApproval(
 @SerializedName("content")
 var content: String? = "",
 @SerializedName("photo")
 var photo: String? = "",
 @SerializedName("request_date")
 var requestDate: String? = "",
 @SerializedName("shift_exchange_id")
 var shiftexchangeId: String? = ""
)
