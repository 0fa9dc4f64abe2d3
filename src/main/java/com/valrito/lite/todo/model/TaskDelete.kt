/*
 * Carries only a task id, under the JSON key task_id.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class TaskDelete(
	@field:SerializedName("task_id")
	var taskId: Int? = 0
)
