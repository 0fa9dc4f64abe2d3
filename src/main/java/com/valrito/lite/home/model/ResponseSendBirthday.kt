/*
 * Reads a reply whose keys differ from the other responses: success, a single message string
 * stored in messages, and result kept as an unparsed JsonObject.
 */
package com.valrito.lite.home.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ResponseSendBirthday(

	@field:SerializedName("success")
	var success: Boolean? = false,

	@field:SerializedName("message")
	var messages: String? = "",

	@field:SerializedName("result")
	var result: JsonObject? = JsonObject(),
)
