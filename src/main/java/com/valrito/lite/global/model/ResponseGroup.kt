/*
 * Gson-mapped response carrying ResultGroup entries under "result"; here "messages" is a single
 * string rather than a list.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class ResponseGroup(
    @SerializedName("status") var status : Boolean? = false,
    @SerializedName("messages") var messages : String? = "",
    @SerializedName("result") var result : List<ResultGroup>? = emptyList()
)
