/*
 * Holds one status entry that Gson fills from the JSON keys named in the annotations.
 */
package com.valrito.lite.lembur.model

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep these defaults, but an explicit JSON null sets the property to
 * null.
 */
data class InformationStatus(
    @SerializedName("emp_name")
    var empName: String? = "",

    @SerializedName("note")
    var note: String? = "",

    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("status_datetime")
    var statusDatetime: String? = ""
)
