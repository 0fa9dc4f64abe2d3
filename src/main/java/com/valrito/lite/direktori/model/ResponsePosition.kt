/*
 * Holds the position list reply: a status flag, server messages and the DataPosition entries read
 * from the data key.
 */
package com.valrito.lite.direktori.model

import com.google.gson.annotations.SerializedName

data class ResponsePosition(
    @SerializedName("status") var status: Boolean? = false,
    @SerializedName("messages") var messages: List<String>? = emptyList(),
    @SerializedName("data") var dataPosition: List<DataPosition>? = emptyList()
)
