/*
 * Maps one exchange-shift detail from JSON through Gson's field names. It nests a Requestor, a
 * Subtituted and an InformationStatus list beside flags, a date and notes.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so keys absent from the JSON keep these values. An explicit JSON
 * null still yields null.
 */
data class DataDetailExchangeShift(
    @field:SerializedName("cancel_button")
    var cancelButton: Boolean? = false,
    @field:SerializedName("cancel_note")
    var cancelNote: String? = "",
    @field:SerializedName("exchange_number")
    var exchangeNumber: String? = "",
    @field:SerializedName("exchange_status")
    var exchangeStatus: Int? = 0,
    @field:SerializedName("information_status")
    var informationStatus: List<InformationStatus>? = emptyList(),
    @field:SerializedName("request_date")
    var requestDate: String? = "",
    @field:SerializedName("requestor")
    var requestor: Requestor? = Requestor(),
    @field:SerializedName("subtituted")
    var subtituted: Subtituted? = Subtituted(),
    @field:SerializedName("is_processed")
    var isProcessed: Boolean? = false,
)
