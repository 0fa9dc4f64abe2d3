/*
 * Gson-mapped edit-overtime response with a data object, messages and status, defaulting to empty
 * values and false.
 */
package com.valrito.lite.lembur.presenter

import com.google.gson.annotations.SerializedName

data class ResponseEditOvertime(
    @SerializedName("data")
    var dataEditLeave: DataEditOvertime? = DataEditOvertime(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
