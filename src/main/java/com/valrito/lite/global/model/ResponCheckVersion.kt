/*
 * Gson envelope whose data key maps to DataCheckVersion, alongside a list of message strings and a
 * status flag defaulting to false.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResponCheckVersion(
    @SerializedName("data")
    var dataCheckVersion: DataCheckVersion? = DataCheckVersion(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
