/*
 * Wraps the menu response, mapping the JSON data array onto dataMenu as a list of DataMenu
 * entries, which is empty by default.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class ResponseMenu(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = listOf(),

	@field:SerializedName("data")
	var dataMenu: List<DataMenu>? = listOf()
)
