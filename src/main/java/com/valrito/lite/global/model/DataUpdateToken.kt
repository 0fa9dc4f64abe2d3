/*
 * Gson model that wraps a single token string read from the token key.
 */
package com.valrito.lite.global.model

import com.google.gson.annotations.SerializedName

data class DataUpdateToken(
	@SerializedName("token")
	var token: String? = ""
)
