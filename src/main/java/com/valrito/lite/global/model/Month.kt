/*
 * Gson model for one month entry, made of a name string and an integer number.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class Month(
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("number")
    var number: Int? = 0
)
