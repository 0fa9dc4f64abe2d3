/*
 * Gson-mapped response envelope whose "data" payload is a DataEmpty, alongside a status flag and a
 * list of message strings.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResponWithoutSpecificDataClass(
    @SerializedName("data") var dataWithoutSpecificDataEmptyClass: DataEmpty? = null,
    @SerializedName("messages") var messages : List<String>? = emptyList(),
    @SerializedName("status") var status : Boolean? = false
)
