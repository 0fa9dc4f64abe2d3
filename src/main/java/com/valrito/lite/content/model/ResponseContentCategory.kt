/*
 * Same envelope of status, messages and data, but the data key is read into a DataContentCategory.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

data class ResponseContentCategory(
	@SerializedName("status")
	var status: Boolean? = false,

	@SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@SerializedName("data")
	var data: DataContentCategory? = DataContentCategory()
)
