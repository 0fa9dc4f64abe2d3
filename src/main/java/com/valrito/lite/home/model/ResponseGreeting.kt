/*
 * Wraps the greeting response as a status flag, a message list and a DataGreeting payload, each
 * with a non-null default.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class ResponseGreeting(

	@field:SerializedName("data")
	var data: DataGreeting? = DataGreeting(),

	@field:SerializedName("messages")
	var messages: List<String>? = listOf(),

	@field:SerializedName("status")
	var status: Boolean? = false
)
