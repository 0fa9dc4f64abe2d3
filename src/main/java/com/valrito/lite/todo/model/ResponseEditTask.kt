/*
 * This reply has the same envelope as the detail reply, but Gson parses data as an EditTask.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * An explicit JSON null still overrides these defaults.
 */
data class ResponseEditTask(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: EditTask? = EditTask()
)
