/*
 * Gson model splitting leave entries into today's and upcoming lists, both of ListToday items.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class DataLeave(
    @SerializedName("list_today")
    var list_today: List<ListToday>? = emptyList(),

    @SerializedName("list_soon")
    var list_soon: List<ListToday>? = emptyList(),
)
