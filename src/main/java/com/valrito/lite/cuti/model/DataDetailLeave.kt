/*
 * Holds one leave request's detail decoded from JSON by Gson: number, reason, status code, type,
 * dates, employee, status entries, attachment, and cancel and processed flags.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor that Gson can use; absent
 * keys keep these defaults, but an explicit JSON null still yields null.
 */
data class DataDetailLeave (
    @SerializedName("cancel_button")
    var cancelButton: Boolean? = false,
    @SerializedName("cancel_note")
    var cancelNote: String? = "",
    @SerializedName("date_range")
    var dateRange: String? = "",
    @SerializedName("dates")
    var dates: List<Dates>? = emptyList(),
    @SerializedName("employee")
    var employee: Employee? = Employee(),
    @SerializedName("information_status")
    var informationStatus: List<InformationStatus>? = emptyList(),
    @SerializedName("permission_date_request")
    var permissionDateRequest: String? = "",
    @SerializedName("permission_number")
    var permissionNumber: String? = "",
    @SerializedName("permission_reason")
    var permissionReason: String? = "",
    @SerializedName("permission_status")
    var permissionStatus: Int? = 0,
    @SerializedName("perstype_name")
    var perstypeName: String? = "",
    @SerializedName("is_processed")
    var isProcessed: Boolean? = false,
    @SerializedName("attachment")
    var attachment: Attachment? = Attachment(),
)
