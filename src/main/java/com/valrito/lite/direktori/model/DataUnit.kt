/*
 * Gson model pairing a unit id with its name, both defaulting to empty strings.
 */
package com.valrito.lite.direktori.model

import com.google.gson.annotations.SerializedName

data class DataUnit(
    @SerializedName("unit_id")
    var unit_id: String? = "",
    @SerializedName("unit_name")
    var unit_name: String? = "",
)
