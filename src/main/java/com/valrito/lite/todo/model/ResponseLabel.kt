/*
 * Gson maps the status, messages and data keys here, with data holding a single Label object.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

data class ResponseLabel(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: Label? = Label()
)
