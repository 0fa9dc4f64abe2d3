/*
 * Holds one page of tasks read by Gson, with the total count and the last page number; every field
 * defaults to zero or an empty list.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class DataTask(
    @SerializedName("total") var total: Int? = 0,
    @SerializedName("last_page") var lastPage: Int? = 0,
    @SerializedName("task") var task: List<Task>? = listOf()
)
