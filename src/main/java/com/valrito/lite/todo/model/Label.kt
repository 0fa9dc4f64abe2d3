/*
 * Gson model pairing a total count with a nullable list of LabelDetail entries under task_label.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class Label(
    @SerializedName("total")
    var total: Int? = 0,
    @SerializedName("task_label")
    var taskLabel: List<LabelDetail>? = emptyList()
)
