/*
 * Gson envelope holding a status flag, message strings and a nested directory payload that
 * defaults to an empty DataDirectory.
 */
package com.valrito.lite.direktori.model

import com.google.gson.annotations.SerializedName

data class ResponseDirectory(
    @SerializedName("status")
    var status: Boolean? = false,
    @SerializedName("messages")
    var messages: List<String>? = emptyList(),
    @SerializedName("data")
    var dataDirectory: DataDirectory? = DataDirectory()
)
