/*
 * Holds one status entry parsed by Gson, with each property bound to its snake_case JSON key
 * through SerializedName.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class InformationStatus(
    @SerializedName("emp_name")
    var empName: String? = "",
    @SerializedName("permission_note")
    var permissionNote: String? = "",
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("status_datetime")
    var statusDatetime: String? = ""
)
