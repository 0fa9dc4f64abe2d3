/*
 * Gson model of one leave history record: request identifiers, dates, reason, type and a numeric
 * status.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an explicit JSON null overrides the empty-string or zero default.
 */
data class HistoryLeave (
    @SerializedName("date")
    var date: String? = "",

    @SerializedName("permission_date_request")
    var permissionDateRequest: String? = "",

    @SerializedName("permission_id")
    var permissionId: String? = "",

    @SerializedName("permission_number")
    var permissionNumber: String? = "",

    @SerializedName("permission_reason")
    var permissionReason: String? = "",

    @SerializedName("permission_status")
    var permissionStatus: Int? = 0,

    @SerializedName("permission_type")
    var permissionType: String? = ""
)
