/*
 * Holds one overtime request's detail mapped by Gson from snake_case JSON keys, nesting an
 * Employee, a Dates list and an InformationStatus list.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

/**
 * Each property has a default, so a missing key keeps that default, while an explicit JSON null
 * still yields null.
 */
data class DataDetailOvertime(
    @SerializedName("overtime_number")
    var overtimeNumber: String? = "",
    @SerializedName("overtime_date_request")
    var overtimeDateRequest: String? = "",
    @SerializedName("overtime_status")
    var overtimeStatus: Int? = 0,
    @SerializedName("employee")
    var employee: Employee? = Employee(),
    @SerializedName("dates")
    var dates: List<Dates>? = listOf(),
    @SerializedName("information_status")
    var informationStatus: List<InformationStatus>? = listOf(),
    @SerializedName("is_processed")
    var isProcessed: Boolean?= false,
    @SerializedName("cancel_button")
    var cancelButton: Boolean? = false,
    @SerializedName("cancel_note")
    var cancelNote: String? = "",
)
