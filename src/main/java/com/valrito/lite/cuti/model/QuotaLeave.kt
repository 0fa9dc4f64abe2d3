/*
 * Holds one leave quota read by Gson from JSON keys of the same names; counts default to 0 and the
 * three text fields default to empty strings.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class QuotaLeave(
    @SerializedName("available")
    var available: Int? = 0,
    @SerializedName("end")
    var end: String? = "",
    @SerializedName("expired")
    var expired: String? = "",
    @SerializedName("quota")
    var quota: Int? = 0,
    @SerializedName("start")
    var start: String? = "",
    @SerializedName("taken")
    var taken: Int? = 0
)
