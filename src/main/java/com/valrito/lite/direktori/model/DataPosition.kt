/*
 * Gson model pairing a position id with its name, both defaulting to empty strings.
 */
package com.valrito.lite.direktori.model

import com.google.gson.annotations.SerializedName

data class DataPosition(
    @SerializedName("position_id")
    var position_id: String? = "",
    @SerializedName("position_name")
    var position_name: String? = "",
)
