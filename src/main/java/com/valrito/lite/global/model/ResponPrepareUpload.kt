/*
 * Gson envelope whose data key maps to DataPrepareUpload, alongside a list of message strings and
 * a status flag defaulting to false.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResponPrepareUpload(
    @SerializedName("data")
    var dataPrepareUpload: DataPrepareUpload? = DataPrepareUpload(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
