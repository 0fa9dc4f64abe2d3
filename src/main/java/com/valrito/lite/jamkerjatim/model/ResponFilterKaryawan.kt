/*
 * Response envelope with a status flag, a message list and, under "data", the employee list;
 * fields default to empty or false.
 */
package com.valrito.lite.jamkerjatim.model

import com.google.gson.annotations.SerializedName

data class ResponFilterKaryawan(
    @SerializedName("data")
    var dataFilterKaryawan: DataFilterKaryawan? = DataFilterKaryawan(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
