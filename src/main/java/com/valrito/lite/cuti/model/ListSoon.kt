/*
 * Holds one permission record parsed by Gson, with a nested Employee object and a string
 * permission_status.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and Gson keeps these
 * defaults for keys missing from the JSON, while an explicit JSON null still sets null.
 */
data class ListSoon(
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
    var permission_status: String? = "",
    @SerializedName("date")
    var date: String? = "",
    @SerializedName("employee")
    var employee: Employee? = Employee()

)
