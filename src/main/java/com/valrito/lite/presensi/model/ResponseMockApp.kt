/*
 * Gson envelope whose "data" key holds a DataMockApp; status defaults to false and messages to an
 * empty list.
 */
package com.valrito.lite.presensi.model

import com.google.gson.annotations.SerializedName

data class ResponseMockApp(
    @SerializedName("status") var status: Boolean? = false,
    @SerializedName("messages") var messages: List<String>? = listOf(),
    @SerializedName("data") var dataMockApp: DataMockApp? = DataMockApp()
)
