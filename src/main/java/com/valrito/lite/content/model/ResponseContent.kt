/*
 * Wraps a reply as a status flag, a message list and a DataContent payload read by Gson.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

data class ResponseContent(

	@SerializedName("status")
	var status: Boolean? = false,

	@SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@SerializedName("data")
	var data: DataContent? = DataContent()
)
