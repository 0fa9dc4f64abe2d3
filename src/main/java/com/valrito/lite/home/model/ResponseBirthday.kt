/*
 * Wraps a response whose JSON data key maps onto dataBirthday.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

/**
 * The extra method returns that same field, and its JVM name dataBirthdayOf keeps it from clashing
 * with the property's own generated getter.
 */
data class ResponseBirthday(

	@field:SerializedName("status")
	var status: Boolean? = false,

	@field:SerializedName("messages")
	var messages: List<String>? = listOf(),

	@field:SerializedName("data")
	var dataBirthday: DataBirthday? = DataBirthday()
) {
	// The getter form BirthdayFragment calls.
	@JvmName("dataBirthdayOf") fun getDataBirthday() = dataBirthday
}
