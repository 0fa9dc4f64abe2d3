/*
 * Pairs leave fields with JSON keys for Gson: permission and type ids, start and end dates, dates
 * as plain strings, structured leave dates, reason and attachment, each defaulting to empty, zero
 * or blank.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class DataEditLeave (
    @SerializedName("date_end")
    var dateEnd: String? = "",
    @SerializedName("date_start")
    var dateStart: String? = "",
    @SerializedName("dates")
    var dates: List<String>? = emptyList(),
    @SerializedName("permission_id")
    var permissionId: String? = "",
    @SerializedName("perstype_id")
    var perstypeId: Int? = 0,
    @SerializedName("reason")
    var reason: String? = "",
    @SerializedName("attachment")
    var attachment: Attachment? = Attachment(),
    @SerializedName("leave_dates")
    var leaveDates: List<LeaveDates>? = emptyList(),
)
