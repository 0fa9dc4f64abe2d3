/*
 * Holds an achievement count and its target, both zero when the JSON omits them.
 */
package com.valrito.lite.home.model

import com.google.gson.annotations.SerializedName

data class Presence(

	@field:SerializedName("achievement")
	var achievement: Int? = 0,

	@field:SerializedName("target")
	var target: Int? = 0
)
