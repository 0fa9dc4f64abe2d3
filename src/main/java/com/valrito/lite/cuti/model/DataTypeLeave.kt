/*
 * Gson wrapper mapping the JSON "list" array to TypeLeave entries.
 */
package com.valrito.lite.cuti.model

import com.google.gson.annotations.SerializedName

data class DataTypeLeave(
    @SerializedName("list")
    var list: List<TypeLeave>? = emptyList(),
)
