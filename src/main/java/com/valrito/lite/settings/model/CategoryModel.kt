/*
 * Gson-mapped help category; explicit JSON nulls override the defaults, so every field stays
 * nullable.
 */
package com.valrito.lite.settings.model

import com.google.gson.annotations.SerializedName

data class CategoryModel (
    @SerializedName("category_id")
    var categoryId: String? ="",
    @SerializedName("category_name")
    var title: String? ="",
    @SerializedName("question_list")
    var questionList: List<QuestionModel>? = listOf()
)
