/*
 * Carries a shift-by-date reply through Gson, pairing a DataShiftByDate payload with a message
 * list and a status flag.
 */
package com.valrito.lite.tukarshift.model

import com.google.gson.annotations.SerializedName

data class ResponShiftByDate(
    @SerializedName("data")
    var dataShiftByDate: DataShiftByDate? = DataShiftByDate(),
    @SerializedName("messages")
    var messages: List<String>? = emptyList(),
    @SerializedName("status")
    var status: Boolean? = false
)
