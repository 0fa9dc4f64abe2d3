/*
 * Gson envelope of a status flag, message strings and a DataPreparePresence payload under the
 * "data" key.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep these non-null defaults.
 */
data class ResponPreparePresence(
    @SerializedName("data")
    var dataPreparePresence: DataPreparePresence? = DataPreparePresence(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
