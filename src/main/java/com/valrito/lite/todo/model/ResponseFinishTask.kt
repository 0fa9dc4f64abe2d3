/*
 * In this reply envelope, Gson reads the data key into a FinishTask, alongside status and
 * messages.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * When the status key is absent, status stays false.
 */
data class ResponseFinishTask(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: FinishTask? = FinishTask()
)
