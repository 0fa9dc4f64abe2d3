/*
 * This reply envelope carries a DataTask payload, and Gson binds the status, messages and data
 * keys through their annotations.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseTaskModel(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: DataTask? = DataTask()
)
