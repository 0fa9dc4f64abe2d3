/*
 * Response envelope whose "data" holds a url, next to a status flag and messages; fields default
 * to empty or false.
 */
package com.valrito.lite.jamkerjatim.model

import com.google.gson.annotations.SerializedName

data class ResponJamKerja(
    @SerializedName("data")
    var dataJamKerja: DataJamKerja? = DataJamKerja(),
    @SerializedName("messages")
    var messages: List<String>? = listOf(),
    @SerializedName("status")
    var status: Boolean? = false
)
