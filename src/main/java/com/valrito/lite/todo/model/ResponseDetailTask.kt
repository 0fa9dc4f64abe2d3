/*
 * Gson fills this reply from the JSON keys status, messages and data, with data read as a
 * DetailTask.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep these defaults.
 */
data class ResponseDetailTask(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: DetailTask? = DetailTask()
)
