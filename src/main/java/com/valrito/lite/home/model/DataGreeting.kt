/*
 * Gson model wrapping the greeting list, which is nullable and defaults to empty.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class DataGreeting (
    @SerializedName("greeting") var greeting: List<Greeting>? = emptyList()
)
