/*
 * Envelope whose data key Gson reads into DataContentDetail, next to status and messages.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

/**
 * A missing data key yields an empty DataContentDetail, not null.
 */
data class ResponseContentDetail(

	@SerializedName("status")
	var status: Boolean? = false,

	@SerializedName("messages")
	var messages: List<String>? = emptyList(),

	@SerializedName("data")
	var data: DataContentDetail? = DataContentDetail()
)
