/*
 * Gson model of a calendar reply: a status flag, a message list, and the "data" payload read into
 * dataCalender.
 */
package com.valrito.lite.calender.model

import com.google.gson.annotations.SerializedName

data class ResponseCalender(
    @SerializedName(value = "status")
    var status: Boolean? = false,
    @SerializedName(value = "messages")
    var messages: List<String>? = emptyList(),
    @SerializedName(value = "data")
    var dataCalender: DataCalender? = DataCalender(),
)
