/*
 * Gson wrapper exposing the list found under the categories key.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

data class DataContentCategory(
    @SerializedName("categories")
    var categories: List<Category>? = emptyList(),
)
