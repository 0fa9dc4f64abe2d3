/*
 * Gson model carrying only a task id under task_id, defaulting to zero.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class FinishTask(
    @SerializedName("task_id")
    var taskId: Int? = 0
)
