/*
 * Top-level search response: a status flag, server messages, and the search data read from the
 * JSON key data.
 */
package com.valrito.lite.search.model

import com.google.gson.annotations.SerializedName

data class ResponseSearch(
        @SerializedName("status")
        var status: Boolean? = false,
        @SerializedName("messages")
        var messages: List<String>? = emptyList(),
        @SerializedName("data")
        var dataSearch: DataSearch? = DataSearch()
)
