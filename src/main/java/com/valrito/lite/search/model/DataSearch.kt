/*
 * Gson model for the search payload: a result count and its list of entries.
 */
package com.valrito.lite.search.model

import com.google.gson.annotations.SerializedName

data class DataSearch(
        @SerializedName("total")
        var total: Int? = 0,
        @SerializedName("detail")
        var detail: List<DetailSearch>? = emptyList()
)
