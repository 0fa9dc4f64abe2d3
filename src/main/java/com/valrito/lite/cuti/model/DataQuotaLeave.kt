/*
 * Gson wrapper whose JSON key "list" holds the QuotaLeave entries.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class DataQuotaLeave(
    @SerializedName("list")
    var quotaLeave: List<QuotaLeave>? = emptyList()
)
