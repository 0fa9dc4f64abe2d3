/*
 * In this reply envelope, Gson reads data into a FileTask, next to status and messages.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * When the messages key is missing, messages is an empty list.
 */
data class ResponseUploadFileTask(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: FileTask? = FileTask()
)
