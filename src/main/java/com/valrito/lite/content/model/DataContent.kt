/*
 * Gson wrapper for a response body carrying the regular contents list and a separate highlighted
 * list.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

data class DataContent(
    @SerializedName("contents")
    var contents: List<Contents>? = emptyList(),

    @SerializedName("highlight_contents")
    var highlightContents: List<HighlightContent>? = emptyList(),

)
