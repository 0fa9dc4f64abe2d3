/*
 * Gson binds status, messages and data, reading data as a ChecklistModel.
 */
package com.valrito.lite.todo.model

import com.google.gson.annotations.SerializedName

/**
 * When the data key is missing, data is an empty ChecklistModel, not null.
 */
data class ResponseUpdateChecklist(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@field:SerializedName("data")
	var data: ChecklistModel? = ChecklistModel()
)
