/*
 * Gson model of one policy category, mapping category_id, category and content_list; fields
 * default to empty values but may still be null.
 */
package com.valrito.lite.about.model

import com.valrito.lite.content.model.Contents
import com.google.gson.annotations.SerializedName

data class CategoryPolicyModel(
    @SerializedName("category_id")
    var categoryId: String? = "",

    @SerializedName("category")
    var title: String? = "",

    @SerializedName("content_list")
    var contentList: List<Contents>? = emptyList()
)
