/*
 * Response envelope: status, messages and a DataQuotaLeave payload from the key data, each
 * nullable with a non-null default.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class ResponQuotaLeave(
    @SerializedName("data")
    var dataQuotaLeave: DataQuotaLeave? = DataQuotaLeave(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
