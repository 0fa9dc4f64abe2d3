/*
 * Gson-mapped category entry pairing a numeric id with its display name.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id")
    var categoryId: Int? = 0,

    @SerializedName("category")
    var category: String? = "",
)
