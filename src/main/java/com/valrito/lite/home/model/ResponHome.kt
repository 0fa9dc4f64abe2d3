/*
 * Wraps the home response as a status flag, a message list and a DataHome payload, each with a
 * non-null default.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class ResponHome(

	@field:SerializedName("data")
	var data: DataHome? = DataHome(),

	@field:SerializedName("messages")
	var messages: List<String>? = listOf(),

	@field:SerializedName("status")
	var status: Boolean? = false
)
