/*
 * Holds one permission record parsed by Gson, with the same keys as ListSoon plus an attachment
 * object.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

/**
 * permission_status is an Int here, so Gson reads a numeric JSON value into it and fails on a
 * non-numeric string, while an absent key keeps the default 0.
 */
data class ListToday(
    @SerializedName("permission_id")
    var permission_id: String? = "",
    @SerializedName("permission_number")
    var permission_number: String? = "",
    @SerializedName("permission_date_request")
    var permission_date_request: String? = "",
    @SerializedName("permission_reason")
    var permission_reason: String? = "",
    @SerializedName("permission_type")
    var permission_type: String? = "",
    @SerializedName("permission_status")
    var permission_status: Int? = 0,
    @SerializedName("date")
    var date: String? = "",
    @SerializedName("employee")
    var employee: Employee? = Employee(),
    @SerializedName("attachment")
    var attachment: Attachment? =Attachment()
)
